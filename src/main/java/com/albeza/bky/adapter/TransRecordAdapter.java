/*
 * Fills each transaction-record row with its creation time and its amount, formatted through the
 * tv_price string resource.
 */
package com.albeza.bky.adapter;

import android.content.Context;

import com.fenvitia.android.adapter.ABBaseAdapter;
import com.fenvitia.android.adapter.ABViewHolder;
import com.albeza.bky.app.R;
import com.albeza.bky.bean.TransRecord;

/**
 * 交易记录适配器
 * 
 */
public class TransRecordAdapter extends ABBaseAdapter<TransRecord> {

	public TransRecordAdapter(Context context) {
		super(context);
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_trans_record;
	}

	@Override
	public void convert(ABViewHolder holder, TransRecord transRecord) {
		holder.setText(R.id.tv_time, transRecord.getCreate_time());
		// The tv_price resource string is the format pattern, and getTrans_amount is its only
		// argument.
		holder.setText(R.id.tv_price, String.format(mContext.getResources().getString(R.string.tv_price), transRecord.getTrans_amount()));
	}
}
