/*
 * Read-only merchant profile filled from the UserData singleton in initWidget. Two rows open the
 * screens for changing the merchant name and the bank card.
 */
package com.albeza.bky.app;

import android.view.View;

import com.fenvitia.android.ui.ABBaseActivity;
import com.albeza.bky.bean.UserData;
import com.albeza.bky.util.MathUtil;

/**
 * 商户信息界面
 */
public class MerchantsMsgActivity extends ABBaseActivity implements View.OnClickListener {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_merchants_msg;
	}

	@Override
	protected void initWidget() {
		UserData userData = UserData.getInstance();
		setText(R.id.tv_mer_name, userData.getMerchantName());
		setText(R.id.tv_mer_no, userData.getMerchantNo());
		setText(R.id.tv_real_name, userData.getRealName());
		setText(R.id.tv_mobile, userData.getMobileNo());
		setText(R.id.tv_id_card, userData.getIdCardNo());
		setText(R.id.tv_bank_name, userData.getBankName());
		setText(R.id.tv_bank_no, userData.getBankNo());
		// The stored fee was already scaled by 100 at login, so a stored 0.38 is shown as 0.38%
		// after rounding to two places.
		setText(R.id.tv_fee, MathUtil.twoNumber(userData.getFee()) + "%");
		setText(R.id.tv_create_time, userData.getCreateTime());
	}

	@Override
	protected void eventOnClick() {
		getViewById(R.id.ll_mer_name).setOnClickListener(this);
		getViewById(R.id.ll_bank_card).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_mer_name:
			goActivity(UpdateMerNameActivity.class);
			break;
		case R.id.ll_bank_card:
			goActivity(UpdateBankCardActivity.class);
			break;
		default:
			break;
		}
	}

}
