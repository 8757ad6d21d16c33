/*
 * Fills each withdrawal-record row with its time, its formatted amount and a status label. The
 * label's colour and background icon are chosen from the record's numeric status.
 */
package com.albeza.bky.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitia.android.adapter.ABBaseAdapter;
import com.fenvitia.android.adapter.ABViewHolder;
import com.albeza.bky.app.R;
import com.albeza.bky.bean.WithDrawRecord;

/**
 * 提现记录适配器
 * 
 */
public class WithDrawRecordAdapter extends ABBaseAdapter<WithDrawRecord> {

	public WithDrawRecordAdapter(Context context) {
		super(context);
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_withdraw_record;
	}

	@Override
	public void convert(ABViewHolder holder, WithDrawRecord withDrawRecord) {
		TextView tv_state = holder.getView(R.id.tv_state);
		ImageView iv_state = holder.getView(R.id.iv_state);
		holder.setText(R.id.tv_time, withDrawRecord.getCreate_time());
		holder.setText(R.id.tv_price, String.format(mContext.getResources().getString(R.string.tv_price), withDrawRecord.getAmount()));
		// Integer.valueOf throws NumberFormatException when the status text is not an integer,
		// such as null or an empty string.
		int status = Integer.valueOf(withDrawRecord.getStatus());
		// Statuses 4 and 5 each get their own text, colour and icon; every other value shares one
		// colour and icon.
		if(status == 4) {
			tv_state.setText("提现成功");
			tv_state.setTextColor(mContext.getResources().getColor(R.color.lvse));
			iv_state.setBackgroundResource(R.mipmap.icon_succ_bg);
		}
		else if(status == 5) {
			tv_state.setText("提现失败");
			tv_state.setTextColor(mContext.getResources().getColor(R.color.hongse));
			iv_state.setBackgroundResource(R.mipmap.icon_fail_bg);
		}else {
			// Within the shared branch only status 1 gets its own label, so 0, 2 and 3 all show
			// the same text.
			if (status == 1) {
				tv_state.setText("审核通过");
			}else {
				tv_state.setText("提现中");
			}
			tv_state.setTextColor(mContext.getResources().getColor(R.color.lanse));
			iv_state.setBackgroundResource(R.mipmap.icon_ing_bg);
		}
	}
}
