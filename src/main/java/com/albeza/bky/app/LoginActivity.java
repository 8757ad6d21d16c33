/*
 * Login screen that goes straight to MainActivity when UserData already holds a merchant number.
 * Otherwise it checks that mobile and password are not empty and sends them with an MD5 password
 * and an MD5 signature. On a SUCCESS response it copies the merchant fields from content.merInfo
 * into UserData before opening MainActivity. Accounts whose status is not CHECK_PASS are refused
 * with a toast, and nothing is stored.
 */
package com.albeza.bky.app;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.fenvitia.android.api.HttpTaskUtil;
import com.fenvitia.android.api.RequestCallBack;
import com.fenvitia.android.api.Task;
import com.fenvitia.android.ui.ABBaseActivity;
import com.fenvitia.android.util.MD5;
import com.fenvitia.android.view.ClearEditText;
import com.albeza.bky.api.ApiUtil;
import com.albeza.bky.bean.UserData;
import com.albeza.bky.util.ParseUtil;

import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends ABBaseActivity implements View.OnClickListener {

	private ClearEditText etMobile, etPassword;
	private Button btnLogin;
	private String mobile, password;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected void initWidget() {
		etMobile = getViewById(R.id.et_mobile);
		etPassword = getViewById(R.id.et_password);
		btnLogin = getViewById(R.id.btn_login);
		// 已登录过的商户直接进入主界面
		if (!TextUtils.isEmpty(UserData.getInstance().getMerchantNo())) {
			goActivity(MainActivity.class);
			// finish removes the login screen so that Back does not return to it.
			finish();
		}
	}

	@Override
	protected void eventOnClick() {
		btnLogin.setOnClickListener(this);
		getViewById(R.id.tv_forget_pwd).setOnClickListener(this);
		getViewById(R.id.tv_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			mobile = etMobile.getText().toString().trim();
			// Both values are kept in fields because sendHttpRequest reads them later.
			password = etPassword.getText().toString().trim();
			if (TextUtils.isEmpty(mobile)) {
				showToast("请输入手机号");
			} else if (TextUtils.isEmpty(password)) {
				showToast("请输入密码");
			} else {
				// The dialog is opened here and closed in both request callbacks.
				showProgressDialog();
				sendHttpRequest(ApiUtil.login_tag);
			}
			break;
		case R.id.tv_forget_pwd:
			goActivity(FindPwdActivity.class);
			break;
		case R.id.tv_register:
			goActivity(IntoPhone2Activity.class);
			break;
		default:
			break;
		}
	}

	@Override
	protected void sendHttpRequest(int taskId) {
		// The lower-case MD5 hex of the password is sent instead of the text, and the same string
		// feeds the signature.
		String pwd = MD5.encodeByMD5(password).toLowerCase();
		Task task = ApiUtil.getTask(ApiUtil.login_url, taskId);
		task.addParam("mobile_no", mobile);
		task.addParam("password", pwd);
		// The signature is the lower-case MD5 of mobile, hashed password and a fixed key string,
		// concatenated in that order; changing the order or case of any part changes the value.
		task.addParam("hmac", MD5.encodeByMD5(mobile + pwd + "YOUR_HMAC_KEY").toLowerCase());

		HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {

			@Override
			public void onComplete(String regStr, int taskno) {
				dismissProgressDialog();
				// A non-SUCCESS head or an unparseable body shows the server message, or a generic
				// text when none can be read.
				if (!ParseUtil.isNetSucc(regStr)) {
					showToast(ParseUtil.getErrMsg(regStr));
					return;
				}
				try {
					JSONObject merJS = new JSONObject(regStr).getJSONObject("content").getJSONObject("merInfo");
					String status = merJS.getString("status");
					// 认证通过才能进入
					if (!"CHECK_PASS".equals(status)) {
						showToast("商户审核中，请稍后再试");
						return;
					}
					UserData userData = UserData.getInstance();
					userData.setBankName(merJS.getString("bank_name"));
					userData.setBankNo(merJS.getString("bank_no"));
					userData.setBanlance(merJS.getDouble("banlance"));
					userData.setCreateTime(merJS.getString("create_time"));
					// fee is scaled by 100 before storing, so 0.0038 becomes about 0.38, which the
					// merchant screen shows with a percent sign.
					userData.setFee(merJS.getDouble("fee") * 100);
					userData.setIdCardNo(merJS.getString("id_card_no"));
					userData.setMerchantName(merJS.getString("merchant_name"));
					userData.setMerchantNo(merJS.getString("merchant_no"));
					userData.setMobileNo(merJS.getString("mobile_no"));
					userData.setRealName(merJS.getString("real_name"));
					userData.setStatus(status);
					// The fields are set one by one first; saveUserInfo also receives the raw
					// merInfo object.
					userData.saveUserInfo(merJS);// 保存基本数据
					goActivity(MainActivity.class);
					finish();
				} catch (Exception e) {
					showToast("商户信息异常");
				}
			}

			@Override
			public void onException(int taskno) {
				dismissProgressDialog();
				showToast(getString(R.string.network_err));
			}
		});
	}

}
