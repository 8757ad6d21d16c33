/*
 * Home screen with four tabs switched by a RadioGroup, where each tab id maps by index to a
 * fragment created once with the activity. showTab adds a fragment on its first display and after
 * that only hides and shows, so each fragment keeps its state. A local broadcast receiver closes
 * the screen when the exit action arrives and is unregistered in onDestroy.
 */
package com.albeza.bky.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RadioGroup;

import com.fenvitia.android.ui.ABBaseActivity;
import com.albeza.bky.fragment.Tab1Fragment;
import com.albeza.bky.fragment.Tab2Fragment;
import com.albeza.bky.fragment.Tab3Fragment;
import com.albeza.bky.fragment.Tab4Fragment;

/**
 * 主界面：收款、交易、提现、我的 四个标签
 */
public class MainActivity extends ABBaseActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Same order as mTabIds: index i in one array belongs to index i in the other.
	 */
	private Fragment[] mFragments = new Fragment[] { new Tab1Fragment(), new Tab2Fragment(), new Tab3Fragment(), new Tab4Fragment() };
	private int[] mTabIds = new int[] { R.id.rb_tab1, R.id.rb_tab2, R.id.rb_tab3, R.id.rb_tab4 };
	private Fragment mCurrent;
	private LocalBroadcastManager broadcastManager;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected void initWidget() {
		broadcastManager = LocalBroadcastManager.getInstance(mContext);
		// Registered before the first tab is shown; any sender must use this exact action string.
		broadcastManager.registerReceiver(exitReceiver, new IntentFilter("com.cn.albeza.box.exit.app"));
		showTab(0);
	}

	@Override
	protected void eventOnClick() {
		((RadioGroup) getViewById(R.id.rg_tabs)).setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An id that is not in mTabIds changes nothing.
		for (int i = 0; i < mTabIds.length; i++) {
			if (mTabIds[i] == checkedId) {
				showTab(i);
			}
		}
	}

	private void showTab(int index) {
		Fragment fragment = mFragments[index];
		// Reselecting the visible tab does nothing, which also avoids an empty transaction.
		if (fragment == mCurrent) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mCurrent != null) {
			ft.hide(mCurrent);
		}
		// Adding an already added fragment fails, so after the first time the fragment is only
		// shown.
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(R.id.fl_content, fragment);
		}
		ft.commit();
		// mCurrent is updated as soon as the commit is scheduled, although the transaction itself
		// runs later.
		mCurrent = fragment;
	}

	/**
	 * 退出登录时关闭主界面
	 */
	BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registration in initWidget, so the destroyed activity no longer receives
		// exit broadcasts.
		broadcastManager.unregisterReceiver(exitReceiver);
	}

}
