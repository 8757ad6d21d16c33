/*
 * First registration step: reads the activation code the merchant types and, if it is not blank
 * after trimming, starts RegActivity with the code as the "qrcode" extra.
 */
package com.albeza.bky.app;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.fenvitia.android.ui.ABBaseActivity;
import com.fenvitia.android.view.ClearEditText;

/**
 * 商户注册：输入盒子的激活码（盒子二维码标签上的码）
 */
public class IntoPhone2Activity extends ABBaseActivity implements View.OnClickListener {

	private ClearEditText etQrCode;
	private Button btnNext;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_into_phone2;
	}

	@Override
	protected void initWidget() {
		etQrCode = getViewById(R.id.et_qrcode);
		etQrCode.setTextColor(Color.BLACK);
		btnNext = getViewById(R.id.btn_next);
	}

	@Override
	protected void eventOnClick() {
		btnNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// Trimming makes a code of only spaces count as empty, so the prompt shows instead of
			// moving on.
			String qrCode = etQrCode.getText().toString().trim();
			if (TextUtils.isEmpty(qrCode)) {
				showToast("请输入激活码");
			} else {
				Intent mIntent = new Intent(mContext, RegActivity.class);
				// The key "qrcode" must match the name the receiving screen reads.
				mIntent.putExtra("qrcode", qrCode);
				startActivity(mIntent);
			}
			break;
		}
	}
}
