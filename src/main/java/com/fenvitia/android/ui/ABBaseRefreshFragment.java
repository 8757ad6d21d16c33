/*
 * Base fragment built around a pull-to-refresh list. initWidget finds the list, applies the
 * subclass's mode, adds any header, footer and empty views, then sets the subclass's adapter.
 * eventOnClick wires item clicks and both pull directions to this class and needs listView to be
 * set first. Pulling down calls onRefresh and pulling up calls onLoadMore, which subclasses
 * implement.
 */
package com.fenvitia.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.albeza.albeza_library.R;

import com.fenvitia.android.adapter.ABBaseAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public abstract class ABBaseRefreshFragment<T> extends ABBaseFragment
		implements PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener {

	protected PullToRefreshListView listView;
	protected AbsListView mAbsListView;
	protected ABBaseAdapter<T> listAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.pulltorefresh_fragment_listview;
	}

	@Override
	protected void initWidget() {
		listView = getViewById(R.id.listview);
		listView.setMode(setPullToRefreshBase());
		mAbsListView = listView.getRefreshableView();
		View headView = getHeadView();
		View footView = getFootView();
		View emptyView = getEmptyView();
		// Header and footer go in before the adapter is set at the end of this method; the false
		// flag makes them unselectable.
		if (headView != null) {
			((ListView) mAbsListView).addHeaderView(headView, null, false);
		}
		if (footView != null) {
			((ListView) mAbsListView).addFooterView(footView, null, false);
		}
		// The full-size empty view starts hidden in the list's parent; setEmptyView then shows it
		// only when the adapter has no items.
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
	 * Each view hook returns null unless a subclass overrides it, and initWidget skips null views.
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
