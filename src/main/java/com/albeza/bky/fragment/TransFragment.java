/*
 * Shows a paged list of transaction records for one time period, chosen by the "tag" argument
 * passed to getInstan. Pull-down refresh, pull-up load more and a local "refresh.record" broadcast
 * all call sendHttpRequest with the shared page counter: refresh and the broadcast reset it to 1,
 * load more increments it. Each reply replaces the adapter's list on page 1 or appends to it
 * otherwise, and a short page turns off pull-up loading until the next refresh.
 */
package com.albeza.bky.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;

import com.fenvitia.android.adapter.ABBaseAdapter;
import com.fenvitia.android.api.HttpTaskUtil;
import com.fenvitia.android.api.RequestCallBack;
import com.fenvitia.android.api.Task;
import com.fenvitia.android.enc.Md5;
import com.fenvitia.android.ui.ABBaseRefreshFragment;
import com.albeza.bky.adapter.TransRecordAdapter;
import com.albeza.bky.api.ApiUtil;
import com.albeza.bky.app.R;
import com.albeza.bky.app.TransInfoActivity;
import com.albeza.bky.bean.TransRecord;
import com.albeza.bky.bean.UserData;
import com.albeza.bky.util.ParseUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

/**
 * 交易记录Fragment
 */
public class TransFragment extends ABBaseRefreshFragment<TransRecord> {

	/**
	 * 1-based page sent with every request; the callbacks use it to choose between replacing and
	 * appending.
	 */
	int page = 1;

	String type;// 查询的时间段

	/**
	 * Stores the period under "tag", the same key initWidget reads back into type.
	 */
	public static TransFragment getInstan(String _type) {
		Bundle bundle = new Bundle();
		bundle.putString("tag", _type);
		TransFragment recordFragment = new TransFragment();
		recordFragment.setArguments(bundle);
		return recordFragment;
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		broadcastManager = LocalBroadcastManager.getInstance(mContext);
		// 注册
		IntentFilter intentFilter = new IntentFilter();
		// 这里可设置多个通知
		intentFilter.addAction("com.cn.albeza.box.refresh.record");
		// Registered here and unregistered in onDestroyView through the same broadcastManager.
		broadcastManager.registerReceiver(localReceiver, intentFilter);

		type = bundle.getString("tag");
	}

	@Override
	protected void eventOnClick() {
		super.eventOnClick();
		sendHttpRequest(ApiUtil.get_transrecord_tag);

	}

	@Override
	public PullToRefreshBase.Mode setPullToRefreshBase() {
		return PullToRefreshBase.Mode.BOTH;
	}

	@Override
	public ABBaseAdapter<TransRecord> getListAdapter() {
		return new TransRecordAdapter(mContext);
	}

	@Override
	public void onRefresh() {
		// Setting BOTH again turns load more back on after a short page switched the list to
		// PULL_FROM_START.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		page = 1;
		sendHttpRequest(ApiUtil.get_transrecord_tag);
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request; both failure paths step it back.
		page++;
		sendHttpRequest(ApiUtil.get_transrecord_tag);
	}

	@Override
	public View getEmptyView() {
		return View.inflate(mContext, R.layout.empty_item_record, null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the record id goes to the detail screen, under "tag".
		TransRecord record = (TransRecord) parent.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		bundle.putInt("tag", record.getId());
		goActivity(TransInfoActivity.class, bundle);
	}

	@Override
	protected void sendHttpRequest(int taskId) {
		Task mTask = ApiUtil.getTask(ApiUtil.get_transrecord_url, taskId);
		mTask.addParam("merchant_no", UserData.getInstance().getMerchantNo());
		mTask.addParam("time_tag", type);
		mTask.addParam("page", page);

		// The hmac covers just the merchant number and key, not time_tag or page.
		mTask.addParam("hmac", Md5.encode(UserData.getInstance().getMerchantNo() + "YOUR_HMAC_KEY").toLowerCase());
		HttpTaskUtil.getInstance().doHttpTask(mTask, new RequestCallBack() {

			@Override
			public void onComplete(String regStr, int taskno) {
				listView.onRefreshComplete();
				dismissProgressDialog();
				if (ParseUtil.isNetSucc(regStr)) {
					List<TransRecord> _list = ParseUtil.getJsonTransRecord(regStr);
					// Ten rows are treated as a full page: e.g. 7 rows means the last page, so
					// pull-up is disabled; an exactly full last page keeps it on, and the next
					// empty load disables it.
					if (_list.size() < 10) {
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					if (page == 1) {
						listAdapter.setList(_list);
					} else {
						listAdapter.addAll(_list);
					}

				} else {
					// E.g. loading page 3 fails, page returns to 2, so the next pull-up asks for 3
					// again.
					if (page > 1) page--;// 加载更多失败，下次重新加载这一页
					showToast(ParseUtil.getErrMsg(regStr));
				}
			}

			@Override
			public void onException(int taskno) {
				dismissProgressDialog();
				listView.onRefreshComplete();
				// Same rollback on a network error; page 1 is never decremented.
				if (page > 1) page--;
				showToast(getString(R.string.network_err));
			}
		});
	}

	/**
	 * UI接受广播
	 */
	BroadcastReceiver localReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getAction();
			if ("com.cn.albeza.box.refresh.record".equals(message)) {
				// Same reset as onRefresh, so a withdraw elsewhere shows the list from its first
				// page.
				listView.setMode(PullToRefreshBase.Mode.BOTH);
				page = 1;
				sendHttpRequest(ApiUtil.get_transrecord_tag);
			}
		}
	};
	private LocalBroadcastManager broadcastManager;
	 @Override
    public void onDestroyView() {
        super.onDestroyView();
        broadcastManager.unregisterReceiver(localReceiver);
    }
}
