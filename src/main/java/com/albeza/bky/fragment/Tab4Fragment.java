/*
 * Shows the merchant's balance and lets the user withdraw it, open the merchant or message
 * screens, or log out. User info is loaded once when the click handlers are wired and again each
 * time the fragment is unhidden, and the reply fills the shared UserData singleton and the balance
 * text. Both requests are built in sendHttpRequest, one signed task per tag, and a single callback
 * switches on the returned task number. A withdraw disables its button until a callback path
 * re-enables it, and success sets the shown balance to 0.00 and broadcasts a record-refresh action
 * that the record list fragments listen for.
 */
package com.albeza.bky.fragment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvitia.android.api.HttpTaskUtil;
import com.fenvitia.android.api.RequestCallBack;
import com.fenvitia.android.api.Task;
import com.fenvitia.android.dialog.CustomDialog;
import com.fenvitia.android.dialog.DialogUtil;
import com.fenvitia.android.ui.ABBaseFragment;
import com.fenvitia.android.util.MD5;
import com.albeza.bky.api.ApiUtil;
import com.albeza.bky.app.LoginActivity;
import com.albeza.bky.app.MerchantsMsgActivity;
import com.albeza.bky.app.MessagerActivity;
import com.albeza.bky.app.R;
import com.albeza.bky.bean.UserData;
import com.albeza.bky.util.MathUtil;

import org.json.JSONObject;

/**
 * 用户信息Fragment
 */
public class Tab4Fragment extends ABBaseFragment implements View.OnClickListener {

	/**
	 * Same singleton that UserData.getInstance() returns elsewhere; the user-info reply writes the
	 * merchant fields into it.
	 */
	private UserData userData;
	private TextView tvBal;
	private Button btnTiXian;
	String mAccountBal;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_tab4;
	}

	@Override
	protected void initWidget() {
		userData = UserData.getInstance();
		tvBal = getViewById(R.id.tv_bal);
		btnTiXian = getViewById(R.id.btn_user_info_tixian);
	}

	@Override
	protected void eventOnClick() {
		btnTiXian.setOnClickListener(this);
		getViewById(R.id.ll_user_info_mer).setOnClickListener(this);
		getViewById(R.id.rl_user_info_msg).setOnClickListener(this);
		getViewById(R.id.btn_exit).setOnClickListener(this);

		// Initial user-info load; later reloads come from onHiddenChanged.
		sendHttpRequest(ApiUtil.set_user_info_tag);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reloads only when the fragment becomes visible again, so the balance is current after
		// coming back without requesting while it is hidden.
		if (!hidden) {
			sendHttpRequest(ApiUtil.set_user_info_tag);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_user_info_tixian:
			// The request is asynchronous, so the button is disabled right after it is queued and
			// is re-enabled in onComplete or onException, which blocks a second withdraw while one
			// is pending.
			sendHttpRequest(ApiUtil.set_get_amount_tag);
			// Tells the record lists to reload from page 1 as soon as the withdraw is sent; a
			// second broadcast follows in onComplete on success.
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.cn.albeza.box.refresh.record"));
			btnTiXian.setEnabled(false);// 提现不可点击
			break;
		case R.id.ll_user_info_mer:
			goActivity(MerchantsMsgActivity.class);
			break;
		case R.id.rl_user_info_msg:
			goActivity(MessagerActivity.class);
			
			break;
		case R.id.btn_exit:
			CustomDialog dialog = DialogUtil.getDoubleCustomDialog(mContext, "退出", "您确定要退出登录?", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clears the stored user before leaving, so the login screen starts without a
					// merchant number; the broadcast asks other screens to close.
					UserData.getInstance().clear();
					//这里最后的发送广播，请关闭app
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.cn.albeza.box.exit.app"));
					Intent intent = new Intent(mContext,LoginActivity.class);
					// NEW_TASK allows starting from the fragment's context, and CLEAR_TOP removes
					// activities above an existing LoginActivity in the task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
			dialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void sendHttpRequest(int taskId) {
		// Set by whichever case matches taskId.
		Task mTask = null;
		switch (taskId) {
		case ApiUtil.set_get_amount_tag:
			String merNo = UserData.getInstance().getMerchantNo();
			String channel = "2";
			String mdtKey = "YOUR_MDT_KEY";
			// Withdraw sends merNo, channel "2" and an hmac that is the lowercase MD5 hex of
			// merNo, channel and key joined; e.g. merNo M100 is signed as md5 of "M1002" followed
			// by the key.
			mTask = ApiUtil.getTask(ApiUtil.set_get_amount_url, taskId);
			mTask.addParam("merNo", merNo);
			mTask.addParam("channel", channel);
			// hmac=md5（merno+channel+ pMDT_KEY））
			String hmac = MD5.encodeByMD5(merNo + channel + mdtKey).toLowerCase();
			mTask.addParam("hmac", hmac);
			break;
		case ApiUtil.set_user_info_tag:
			String merchant_no = UserData.getInstance().getMerchantNo();
			// User info signs only merchant_no plus its own key, again as lowercase MD5 hex, so
			// this hmac changes only when the merchant number does.
			mTask = ApiUtil.getTask(ApiUtil.set_user_info_url, taskId);
			mTask.addParam("merchant_no", merchant_no);
			String hmac_user = MD5.encodeByMD5(merchant_no + "YOUR_HMAC_KEY").toLowerCase();
			mTask.addParam("hmac", hmac_user);

			break;
		default:
			break;
		}

		HttpTaskUtil.getInstance().doHttpTask(mTask, new RequestCallBack() {

			@Override
			public void onComplete(String regStr, int taskno) {
				// Prints the raw reply to standard output for every task.
				System.out.println("regStr=" + regStr);
				switch (taskno) {
				case ApiUtil.set_get_amount_tag:// 提现

					// Re-enabled before parsing, so a malformed reply still leaves the button
					// clickable.
					btnTiXian.setEnabled(true);// 可点击了

					try {
						JSONObject js = new JSONObject(regStr);
						if (js != null) {
							// org.json getJSONObject and getString throw when a key is missing, so
							// an absent head or result_code goes to the catch and shows the retry
							// toast.
							JSONObject headerJS = js.getJSONObject("head");
							if (headerJS != null) {
								String result_code = headerJS.getString("result_code");

								if ("SUCCESS".equals(result_code)) {
									//刷新提现记录
									LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.cn.albeza.box.refresh.record"));
									// On success the balance text is set to 0.00 locally instead
									// of being fetched again.
									tvBal.setText("0.00");
									showToast(headerJS.getString("result_msg"));
								} else {
									showToast(headerJS.getString("result_msg"));
								}

							} else {
								showToast("获取失败，请重试");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						showToast("获取失败，请重试");
					}
					break;
				case ApiUtil.set_user_info_tag:// 获取用户信息

					try {
						JSONObject js = new JSONObject(regStr);
						if (js != null) {
							JSONObject headerJS = js.getJSONObject("head");
							if (headerJS != null) {
								String result_code = headerJS.getString("result_code");

								// Only SUCCESS leads to parsing content; any other code shows the
								// server's result_msg.
								if ("SUCCESS".equals(result_code)) {
									JSONObject bodyJS = js.getJSONObject("content");
									if (bodyJS != null) {

										JSONObject merJS = bodyJS.getJSONObject("merInfo");
										if (merJS != null) {
											// 保存商户信息
											String bank_name = merJS.getString("bank_name");
											String bank_no = merJS.getString("bank_no");
											double banlance = merJS.getDouble("banlance");
											String create_time = merJS.getString("create_time");
											double fee = merJS.getDouble("fee");
											// Fee is scaled by 100 before it is stored, e.g. 0.006
											// from the server is kept as 0.6.
											fee=fee*100;
											String id_card_no = merJS.getString("id_card_no");
											String merchant_name = merJS.getString("merchant_name");
											String merchant_no = merJS.getString("merchant_no");
											String mobile_no = merJS.getString("mobile_no");
											String real_name = merJS.getString("real_name");
											String status = merJS.getString("status");
											
											userData.setBankName(bank_name);
											userData.setBankNo(bank_no);
											userData.setBanlance(banlance);
											userData.setCreateTime(create_time);
											userData.setFee(fee);
											userData.setIdCardNo(id_card_no);
											userData.setMerchantName(merchant_name);
											userData.setMerchantNo(merchant_no);
											userData.setMobileNo(mobile_no);
											userData.setRealName(real_name);
											userData.setStatus(status);

											// The raw merInfo object is also handed to
											// saveUserInfo after the individual setters have run.
											userData.saveUserInfo(merJS);// 保存基本数据
											
											// The balance shown is the unscaled banlance value,
											// formatted by MathUtil.twoNumber.
											tvBal.setText(MathUtil.twoNumber(banlance));

										} else {
											showToast("商户信息异常");
										}
									}

								} else {
									showToast(headerJS.getString("result_msg"));
								}

							} else {
								showToast("服务器返回异常");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						showToast("服务器返回异常");
					}

					break;
				}
			}

			@Override
			public void onException(int taskno) {
				// Runs for either task, so the withdraw button is re-enabled even when the failed
				// request was the user-info load.
				btnTiXian.setEnabled(true);// 可点击了
				dismissProgressDialog();
				showToast("网络异常");
			}
		});
	}

}
