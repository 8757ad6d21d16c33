/*
 * Base activity built around a pull-to-refresh list. initWidget finds the title bar and list,
 * applies the mode the subclass returns, adds any header, footer and empty views, then installs
 * the subclass's adapter. eventOnClick routes item clicks and both pull directions to this class,
 * so it needs the listView field that initWidget sets. Pulling down calls onRefresh and pulling up
 * calls onLoadMore, leaving data loading, the adapter and the mode to subclasses.
 */
package com.fenvitia.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.albeza.albeza_library.R;

import com.fenvitia.android.adapter.ABBaseAdapter;
import com.fenvitia.android.view.TitleBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public abstract class ABBaseRefreshActivity<T> extends ABBaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	protected PullToRefreshListView listView;
	protected TitleBar titleBar;
	protected AbsListView mAbsListView;
	protected ABBaseAdapter<T> listAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.pulltorefresh_activity_listview;
	}

	@Override
	protected void initWidget() {
		titleBar = getViewById(R.id.titleBar);
		listView = getViewById(R.id.listview);
		listView.setMode(setPullToRefreshBase());
		mAbsListView = listView.getRefreshableView();
		View headView = getHeadView();
		View footView = getFootView();
		View emptyView = getEmptyView();
		// Header and footer are added before setAdapter runs at the end of this method; the false
		// flag keeps them from being selectable.
		if (headView != null) {
			((ListView) mAbsListView).addHeaderView(headView, null, false);
		}
		if (footView != null) {
			((ListView) mAbsListView).addFooterView(footView, null, false);
		}
		// The empty view is added full size and hidden to the list's parent, and setEmptyView lets
		// the list show it whenever the adapter is empty.
		if (emptyView != null) {
			emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			emptyView.setVisibility(View.GONE);
			((ViewGroup)mAbsListView.getParent()).addView(emptyView);
			mAbsListView.setEmptyView(emptyView);
		}
		listAdapter = getListAdapter();
		listView.setAdapter(listAdapter);
	}

	@Override
	protected void eventOnClick() {
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		onLoadMore();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		onRefresh();
	}

	/**
	 * The three view hooks return null by default, and the null checks in initWidget then skip
	 * that view.
	 */
	public View getHeadView() {
		return null;
	}

	public View getFootView() {
		return null;
	}

	public View getEmptyView() {
		return null;
	}

	public abstract ABBaseAdapter<T> getListAdapter();

	public abstract PullToRefreshBase.Mode setPullToRefreshBase();

	public abstract void onRefresh();

	public abstract void onLoadMore();

}
