/*
 * Base Activity that registers with LoginUtil under its toString key while alive and reports each
 * user interaction time there. It also offers view lookup, toasts, one reusable progress dialog
 * and activity-start helpers. Subclasses supply the layout and two setup hooks, which run once in
 * onCreate after the layout is set.
 */
package com.fenvitia.android.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvitia.android.util.LoginUtil;

/**
 * 基础Activity：setContentView后依次调用initWidget、eventOnClick；登记到LoginUtil做无操作超时控制
 */
public abstract class ABBaseActivity extends FragmentActivity {

	protected Context mContext;
	protected Bundle bundle;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// This is null when the starting Intent carries no extras.
		bundle = getIntent().getExtras();
		LoginUtil.getInstance().addActivity(toString(), this);
		// The layout is set before initWidget so subclasses can look up their views inside it.
		setContentView(getLayoutId());
		initWidget();
		eventOnClick();
	}

	@Override
	protected void onDestroy() {
		// Uses the same toString key as onCreate, so the entry registered there is the one
		// removed.
		LoginUtil.getInstance().removeActivity(toString());
		super.onDestroy();
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// 开机以来的时间(含休眠)，不受修改系统时间影响
		LoginUtil.getInstance().setTime(SystemClock.elapsedRealtime());
	}

	protected abstract int getLayoutId();

	protected abstract void initWidget();

	protected abstract void eventOnClick();

	/**
	 * An empty hook for subclasses to override; they decide what the tag means.
	 */
	protected void sendHttpRequest(int tag) {
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getViewById(int id) {
		// The cast is unchecked, so a wrong type only fails where the result is assigned, and an
		// unknown id gives null.
		return (T) findViewById(id);
	}

	public void setText(int id, String text) {
		((TextView) getViewById(id)).setText(text);
	}

	public void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	public void showProgressDialog() {
		// The dialog is created on first use and reused afterwards, so repeated calls show the
		// same dialog.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage("加载中...");
		}
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void goActivity(Class<?> cls) {
		startActivity(new Intent(mContext, cls));
	}

	public void goActivity(Class<?> cls, Bundle extras) {
		startActivity(new Intent(mContext, cls).putExtras(extras));
	}
}
