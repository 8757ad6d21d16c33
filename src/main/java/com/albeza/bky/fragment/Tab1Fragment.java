/*
 * Lets the user key in an amount on a custom number pad and requests a payment code URL for it. A
 * pay-code click validates the displayed amount. sendHttpRequest then reads the amount again and
 * sends it with the DES-encrypted merchant number and the push registration ID. On success it
 * opens SuperCodeActivity with the returned URL, and the progress dialog shown before the request
 * is dismissed in both callbacks.
 */
package com.albeza.bky.fragment;

import android.os.Bundle;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.fenvitia.android.api.HttpTaskUtil;
import com.fenvitia.android.api.RequestCallBack;
import com.fenvitia.android.api.Task;
import com.fenvitia.android.ui.ABBaseFragment;
import com.albeza.bky.api.ApiUtil;
import com.albeza.bky.app.CustomApplcation;
import com.albeza.bky.app.R;
import com.albeza.bky.app.SuperCodeActivity;
import com.albeza.bky.bean.UserData;
import com.albeza.bky.util.DESPlus;
import com.albeza.bky.util.MoneyTools;
import com.albeza.bky.util.ParseUtil;
import com.albeza.bky.view.Numpad;

import org.json.JSONException;
import org.json.JSONObject;

public class Tab1Fragment extends ABBaseFragment {

	/**
	 * Key given to DESPlus for encrypting the merchant number.
	 */
	String URL_KEY = "DES_KEY_PLACEHOLDER";

	TextView et_money;
	Numpad numpad;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_tab1;
	}

	@Override
	protected void initWidget() {
		et_money = getViewById(R.id.et_money);
		numpad = getViewById(R.id.numpad);
	}

	@Override
	protected void eventOnClick() {
		// The pad writes its keystrokes into et_money, so the amount is always read back from that
		// view.
		numpad.setTextView(et_money);
		numpad.setPayTypeListener(new Numpad.PayCardListener() {

			@Override
			public void onPayCodeClick() {
				String nums = et_money.getText().toString().trim();
				// An invalid amount never reaches the network; only a toast is shown.
				if (MoneyTools.isAmount(nums)) {
					showProgressDialog();
					sendHttpRequest(ApiUtil.get_code_tag);
				} else {
					showToast("请输入正确金额");
				}
			}
		});

	}

	@Override
	protected void sendHttpRequest(int taskId) {
		String amount = et_money.getText().toString().trim();

		Task task = ApiUtil.getTask(ApiUtil.get_code_url, taskId);

		// If encryption throws, the exception is logged and the request still goes out without
		// merNo.
		try {
			String encodes = new DESPlus(URL_KEY)
					.encrypt(UserData.getInstance().getMerchantNo());
			task.addParam("merNo", encodes);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		task.addParam("amount", amount);
		task.addParam("platFormType", "android");

		// Registration ID from the push SDK, sent as sendNo.
		String jPushId=JPushInterface.getRegistrationID(CustomApplcation.getInstance());
		task.addParam("sendNo", jPushId);
		
		HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {

			@Override
			public void onComplete(String json, int tag) {
				dismissProgressDialog();
				if (ParseUtil.isNetSucc(json)) {
					String codeUrl;
					try {
						// The URL is read from content.codeUrl. A missing key skips both the
						// activity launch and the pad reset.
						codeUrl = new JSONObject(json).getJSONObject("content")
								.getString("codeUrl");
						Bundle bundle = new Bundle();
						bundle.putString("text", codeUrl);
						goActivity(SuperCodeActivity.class, bundle);
						// Runs only after the launch call returns, so a failed or unparsable reply
						// leaves the pad as typed.
						numpad.Restart();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showToast(ParseUtil.getErrMsg(json));
				}
			}

			@Override
			public void onException(int tag) {
				dismissProgressDialog();
				showToast(getString(R.string.network_err));
			}
		});

	}


}
