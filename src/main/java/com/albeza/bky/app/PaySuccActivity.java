/*
 * Shows the result of a payment: initWidget fills the amount, merchant name, both times and the
 * trade number from the launching bundle and the UserData singleton. eventOnClick then makes a
 * long press on the order number copy its text to the clipboard.
 */
package com.albeza.bky.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import com.fenvitia.android.ui.ABBaseActivity;
import com.albeza.bky.bean.UserData;

/**
 * 支付结果页面
 */
public class PaySuccActivity extends ABBaseActivity {
	
	TextView tv_order_no;
	private ClipData myClip;
	private  ClipboardManager myClipboard;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_paysucc;
	}

	@Override
	protected void initWidget() {
		tv_order_no = getViewById(R.id.tv_order_no);
		// The amountK string is inserted into the tv_price format resource, so that resource's
		// placeholder decides how the amount reads.
		setText(R.id.tv_trans_price, String.format(mContext.getString(R.string.tv_price),bundle.getString("amountK")));
		setText(R.id.tv_accname, UserData.getInstance().getMerchantName());
		setText(R.id.tv_time,bundle.getString("createTime"));
		setText(R.id.tv_paytime,bundle.getString("tradeTimeK"));
		setText(R.id.tv_order_no,bundle.getString("tradeNoK"));
	}

	@Override
	protected void eventOnClick() {
		myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		tv_order_no.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String text = tv_order_no.getText().toString();
				myClip = ClipData.newPlainText("text",text);
				myClipboard.setPrimaryClip(myClip);
				showToast("已复制到剪贴板");
				return false;
			}
		});
	}

}
