/*
 * Collects merchant registration details, checks them and hands them to the next screen through
 * the RegIntoBean singleton. initWidget reads the activation code from the qrcode extra, binds the
 * views and builds a 60-second countdown for the SMS button, and eventOnClick routes clicks to
 * onClick. The send-code button starts that countdown and calls sendHttpRequest with reg_code_tag.
 * The register button runs getInput(true), copies each field into RegIntoBean and opens
 * IntoPhotoActivity. Leaving by the back label or the back key clears RegIntoBean, and getRegTask
 * builds the signed registration request from the same fields.
 */
package com.albeza.bky.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvitia.android.api.HttpTaskUtil;
import com.fenvitia.android.api.RequestCallBack;
import com.fenvitia.android.api.Task;
import com.fenvitia.android.dialog.CustomDialog;
import com.fenvitia.android.ui.ABBaseActivity;
import com.fenvitia.android.util.MD5;
import com.fenvitia.android.view.ClearEditText;
import com.albeza.bky.api.ApiUtil;
import com.albeza.bky.bean.RegIntoBean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegActivity extends ABBaseActivity implements View.OnClickListener {
	private TextView tv_back;
	private ClearEditText etMerName;
	private ClearEditText etCardNo;
	private ClearEditText etUserName;
	private ClearEditText etUserIdCard;
	private ClearEditText etMobile;
	private ClearEditText etCode;
	private ClearEditText etPassword1;
	private ClearEditText etPassword2;
	private ImageView ivShowpass1, ivShowpass2;

	private Button btnReg;
	private Button btnCode;
	private LinearLayout llMerType;
	private TextView tvMerType;

	/**
	 * Counts down 60 seconds in 1-second steps for the SMS code button; onClick starts it and
	 * onDestroy cancels it.
	 */
	CountDownTimer mCountDownTimer;
	/**
	 * These start empty and are filled from the edit texts by getInput and the send-code click;
	 * onClick copies them into RegIntoBean and sendHttpRequest signs them.
	 */
	String merName = "";
	String cardNo = "";
	String userName = "";
	String userIdCard = "";
	String mobile = "";
	String code = "";
	String password1 = "";
	String password2 = "";
	// 激活码
	String qrCode = "";
	boolean isInputOK;
	/**
	 * -1 means nothing is chosen yet and makes getInput fail; showMerType sets the dialog
	 * position, 0 for personal and 1 for company.
	 */
	int merType = -1; // 商户类型

	/**
	 * Tracks whether each password field currently shows plain text; onClick flips the flag after
	 * switching the transformation.
	 */
	boolean isShowPass1 = false;
	boolean isShowPass2 = false;
	private RegIntoBean regIntoBean;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_reg;
	}

	@Override
	protected void initWidget() {
		// Shared singleton that carries the form on to IntoPhotoActivity.
		regIntoBean = RegIntoBean.getInstance();

		Intent mIntent = getIntent();
		if (mIntent != null) {
			qrCode = mIntent.getStringExtra("qrcode");
		}

		// A missing qrcode extra leaves qrCode null, so the page shows a prompt and closes.
		if (qrCode == null) {
			showToast("激活码不存在，请扫码二维码获取！");
			finish();
		}
		tv_back = getViewById(R.id.tv_back);
		etMerName = getViewById(R.id.et_mername);
		etCardNo = getViewById(R.id.et_cardno);
		// The phone input type gives a numeric keypad for the card number, mobile and code fields.
		etCardNo.setInputType(InputType.TYPE_CLASS_PHONE);

		etUserName = getViewById(R.id.et_username);
		etUserIdCard = getViewById(R.id.et_useridcard);
		etMobile = getViewById(R.id.et_mobile);
		etMobile.setInputType(InputType.TYPE_CLASS_PHONE);
		etCode = getViewById(R.id.et_code);
		etCode.setInputType(InputType.TYPE_CLASS_PHONE);
		etPassword1 = getViewById(R.id.et_password);
		etPassword2 = getViewById(R.id.et_passwords);
		ivShowpass1 = getViewById(R.id.iv_show_pass1);
		ivShowpass2 = getViewById(R.id.iv_show_pass2);

		btnReg = getViewById(R.id.btn_reg);
		btnCode = getViewById(R.id.btn_sendcode);
		llMerType = getViewById(R.id.ll_mer_type);
		tvMerType = getViewById(R.id.et_mer_type);
		mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so 59,400 ms remaining shows as 59 in the msg_time
				// format.
				btnCode.setText(String.format(getString(R.string.msg_time),
						millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				// Restores the button that onClick disabled when the countdown started.
				btnCode.setText(getString(R.string.msg_restart));
				btnCode.setEnabled(true);
				btnCode.setBackgroundResource(R.drawable.btn_lanse_select_bg);
			}

		};
		ininData();
	}

	/**
	 * Sets black text on all eight input fields, hooks both show-password icons to onClick and
	 * enables the register button.
	 */
	public void ininData() {
		etMerName.setTextColor(Color.BLACK);
		etCardNo.setTextColor(Color.BLACK);
		etUserName.setTextColor(Color.BLACK);
		etUserIdCard.setTextColor(Color.BLACK);
		etMobile.setTextColor(Color.BLACK);
		etCode.setTextColor(Color.BLACK);
		etPassword1.setTextColor(Color.BLACK);
		etPassword2.setTextColor(Color.BLACK);
		ivShowpass1.setOnClickListener(this);
		ivShowpass2.setOnClickListener(this);
		setEnabled();
	}

	/** 注册请求：RegActivity与IntoPhotoActivity共用的字段和hmac */
	static Task getRegTask(int tag, String qrCode, String merName, String userName, String mobile,
			String userIdCard, String cardNo, String password1, int merType, String code) {
		Task task = ApiUtil.getTask(ApiUtil.reg_url, tag, true);
		task.addParam("sn", qrCode);
		task.addParam("merchant_name", merName);
		task.addParam("real_name", userName);
		task.addParam("mobile_no", mobile);
		task.addParam("id_card_no", userIdCard);
		task.addParam("account_no", cardNo);
		// The password is sent only as a lowercase MD5 hex digest, and that same digest, not the
		// plain text, goes into the hmac.
		String md5Pwd = MD5.encodeByMD5(password1).toLowerCase();
		task.addParam("password", md5Pwd);
		String TempMerType ;
		// Position 0 from showMerType maps to PERSONAL; any other value, including 1, maps to
		// COMPANY.
		if (merType == 0) {
			TempMerType ="PERSONAL";
		} else {
			TempMerType ="COMPANY";
		}
		task.addParam("merchant_type", TempMerType);
		task.addParam("valid_code", code);
		// The hmac is the lowercase MD5 of the sent values concatenated in this fixed order plus a
		// constant suffix, so reordering the terms or changing any sent value changes the
		// signature.
		String hmac = MD5.encodeByMD5(qrCode + merName + userName + mobile
				+ userIdCard + cardNo + md5Pwd + TempMerType+ code + "HMAC_KEY_PLACEHOLDER")
				.toLowerCase();
		task.addParam("hmac", hmac);
		return task;
	}

	@Override
	protected void sendHttpRequest(int tag) {
		Task task = null;
		switch (tag) {
		case ApiUtil.reg_tag:
			task = getRegTask(tag, qrCode, merName, userName, mobile, userIdCard, cardNo, password1, merType, code);
			break;
		case ApiUtil.reg_code_tag:
			task = ApiUtil.getTask(ApiUtil.reg_code_url, tag);
			task.addParam("mobile_no", mobile);
			task.addParam("msg_type", "regist");
			// The code request is signed as the MD5 of the mobile number, the literal regist and
			// the same constant suffix.
			String hmac2 = MD5.encodeByMD5(mobile + "regist" + "HMAC_KEY_PLACEHOLDER")
					.toLowerCase();
			task.addParam("hmac", hmac2);
			break;
		}
		HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
			@Override
			public void onComplete(String str, int tagServer) {
				System.out.println("regStr=" + str);
				JSONObject js;
				switch (tagServer) {
				case ApiUtil.reg_tag:
					// The response must carry a head object; malformed JSON or a missing head
					// throws, and the catch shows the generic failure toast.
					try {
						js = new JSONObject(str);
						if (js != null) {
							JSONObject header = js.getJSONObject("head");
							if (header != null) {
								String resultCode = header
										.getString("result_code");
								// On SUCCESS the server message is shown and the page closes;
								// otherwise only the message is shown and the form stays open for
								// another try.
								if ("SUCCESS".equals(resultCode)) {
									showToast(header.getString("result_msg"));
									finish();
								} else {
									showToast(header.getString("result_msg"));
								}
							}else{
								showToast("注册失败，请重试");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						showToast("注册失败，请重试");
					}
					break;
				case ApiUtil.reg_code_tag:
					try {
						js = new JSONObject(str);
						if (js != null) {
							JSONObject header = js.getJSONObject("head");
							if (header != null) {
								String resultCode = header
										.getString("result_code");
								// Success and failure both just show result_msg, and the countdown
								// keeps running either way.
								if ("SUCCESS".equals(resultCode)) {
									showToast(header.getString("result_msg"));
								} else {
								showToast(header.getString("result_msg"));
								}
							}else{
								showToast("获取失败，请重试");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						showToast("获取失败，请重试");
					}
					break;
				}
			}

			@Override
			public void onException(int tag) {
				// A network failure dismisses any progress dialog and shows a toast; the send-code
				// countdown is not reset here.
				dismissProgressDialog();
				showToast("网络异常");
			}

		});
	}

	@Override
	protected void eventOnClick() {
		tv_back.setOnClickListener(this);
		btnReg.setOnClickListener(this);
		btnCode.setOnClickListener(this);
		llMerType.setOnClickListener(this);
	}

	/**
	 * Returns true only when every required field passes, stopping at the first failure with a
	 * toast. With iscard true it checks in order the merchant name, card, holder, ID, mobile,
	 * code, both passwords, then merchant type; with false it reads only the mobile number. Values
	 * already read stay in the fields even when a later check fails.
	 */
	public boolean getInput(boolean iscard) {
		boolean isOk;
		if (iscard) {

			merName = etMerName.getText().toString();
			if (TextUtils.isEmpty(merName)) {
				showToast("请输入商户名称");
				isOk = false;
				return isOk;
			}
			// A name is rejected if it contains any listed punctuation anywhere (find), or if it
			// is made only of digits or only of ASCII letters (matches); for example 12345 and
			// Shop fail, while Shop88 passes.
			String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
			String regExs = "[0-9]*"; // 输入正则表达式
			String regExa = "[a-zA-Z]+";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(merName);
			Pattern p1 = Pattern.compile(regExs); // 设置表达式
			Matcher m1 = p1.matcher(merName);
			Pattern p2 = Pattern.compile(regExa);
			Matcher m2 = p2.matcher(merName);
			if (m.find()) {
				showToast("商户名称不可含有特殊字符或全为字母数字，请重新输入");
				isOk = false;
				return isOk;
			}
			if (m1.matches()) {
				showToast("商户名称不可含有特殊字符或全为字母数字，请重新输入");
				isOk = false;
				return isOk;
			}
			if (m2.matches()) {
				showToast("商户名称不可含有特殊字符或全为字母数字，请重新输入");
				isOk = false;
				return isOk;
			}

			cardNo = etCardNo.getText().toString();
			if (TextUtils.isEmpty(cardNo)) {
				showToast("请输入结算银行卡号");
				isOk = false;
				return isOk;
			}
			userName = etUserName.getText().toString();
			if (TextUtils.isEmpty(userName)) {
				showToast("请输入持卡人名称");
				isOk = false;
				return isOk;
			}
			// The holder name goes through the same three checks as the merchant name.
			String regE = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
			String regEs = "[0-9]*"; // 输入正则表达式
			String regEa = "[a-zA-Z]+";
			Pattern p3 = Pattern.compile(regE);
			Matcher m3 = p3.matcher(userName);
			Pattern p4 = Pattern.compile(regEs); // 设置表达式
			Matcher m4 = p4.matcher(userName);
			Pattern p5 = Pattern.compile(regEa);
			Matcher m5 = p5.matcher(userName);
			if (m3.find()) {
				showToast("持卡人名称不可含有特殊字符或全为字母数字，请重新输入");
				isOk = false;
				return isOk;
			}
			if (m4.matches()) {
				showToast("持卡人名称不可含有特殊字符或全为字母数字，请重新输入");
				isOk = false;
				return isOk;
			}
			if (m5.matches()) {
				showToast("持卡人名称不可含有特殊字符或全为字母数字，请重新输入");
				isOk = false;
				return isOk;
			}
			userIdCard = etUserIdCard.getText().toString();
			if (TextUtils.isEmpty(userIdCard)) {
				showToast("请输入持卡人身份证");
				isOk = false;
				return isOk;
			}

			mobile = etMobile.getText().toString();
			if (TextUtils.isEmpty(mobile)) {
				showToast("请输入银行预留手机号");
				isOk = false;
				return isOk;
			}
			code = etCode.getText().toString();
			if (TextUtils.isEmpty(code)) {
				showToast("请输入验证码");
				isOk = false;
				return isOk;
			}
			password1 = etPassword1.getText().toString();
			if (TextUtils.isEmpty(password1)) {
				showToast("请输入密码");
				isOk = false;
				return isOk;
			}
			password2 = etPassword2.getText().toString();
			if (TextUtils.isEmpty(password2)) {
				showToast("请在次输入密码");
				isOk = false;
				return isOk;
			}
			// Both password entries must be equal before the merchant type is checked.
			if (!password2.equals(password1)) {
				showToast("密码输入不一致");
				isOk = false;
				return isOk;
			}
			if (merType == -1) {
				showToast("请选择商户类型");
				isOk = false;
				return isOk;
			}
		} else {
			mobile = etMobile.getText().toString();
			if (TextUtils.isEmpty(mobile)) {
				showToast("请输入银行预留手机号");
				isOk = false;
				return isOk;
			}
		}
		isOk = true;
		return isOk;

	}

	/**
	 * Opens a two-item dialog; the tapped position becomes merType and its label fills tvMerType.
	 */
	private void showMerType() {
		final String[] merTypeItem = { "个人", "企业" };
		CustomDialog customDialog = new CustomDialog(mContext);
		customDialog.setTitles("请选择商户类型");
		customDialog.setItems(merTypeItem,
				new CustomDialog.CustomDialogItemOnClick() {

					@Override
					public void onItemOnClick(int position, CharSequence text) {
						tvMerType.setText(text);
						merType = position;
					}
				});
		customDialog.show();
	}

	/**
	 * isInputOK is set to true just before the test, so the register button is always enabled with
	 * the active background.
	 */
	private void setEnabled() {
		isInputOK = true;
		if (isInputOK) {
			btnReg.setEnabled(true);
			btnReg.setBackgroundResource(R.drawable.btn_lanse_select_bg);
		} else {
			btnReg.setEnabled(false);
			btnReg.setBackgroundResource(R.drawable.btn_enabled_select_bg);
		}
	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		// Only the mobile field is needed to request a code; the button then stays disabled until
		// the countdown's onFinish.
		case R.id.btn_sendcode:
			mobile = etMobile.getText().toString();
			if (TextUtils.isEmpty(mobile)) {
				showToast("请输入银行预留手机号");
			} else {
				mCountDownTimer.start();
				btnCode.setEnabled(false);
				btnCode.setBackgroundResource(R.drawable.btn_enabled_select_bg);
				sendHttpRequest(ApiUtil.reg_code_tag);
			}
			break;
		case R.id.btn_reg:
			// Registration is not sent from here: validated values are copied into RegIntoBean and
			// IntoPhotoActivity is opened with mIntentType 1.
			if (getInput(true)) {
				regIntoBean.setMerName(merName);
				regIntoBean.setCardNo(cardNo);
				regIntoBean.setUserName(userName);
				regIntoBean.setUserIdCard(userIdCard);
				regIntoBean.setMobile(mobile);
				regIntoBean.setCode(code);
				regIntoBean.setPassword1(password1);
				regIntoBean.setMerType(merType);
				regIntoBean.setQrCode(qrCode);
				bundle = new Bundle();
				bundle.putString("mIntentType", "1");
				goActivity(IntoPhotoActivity.class,bundle);
			}
			break;
		case R.id.iv_show_pass1:
			// isShowPass1 false means the text is hidden, so the first tap shows it; the cursor is
			// then moved to the end of the text.
			if (isShowPass1) {
				etPassword1
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				ivShowpass1.setImageResource(R.mipmap.icon_show_pass_normal);
			} else {
				etPassword1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				ivShowpass1.setImageResource(R.mipmap.icon_show_pass_hold);
			}
			int intex1 = TextUtils.isEmpty(etPassword1.getText().toString()) ? 0
					: etPassword1.getText().toString().length();
			etPassword1.setSelection(intex1);
			isShowPass1 = !isShowPass1;

			break;
		case R.id.iv_show_pass2:
			// The same toggle for the confirmation field, tracked by isShowPass2.
			if (isShowPass2) {
				etPassword2
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				ivShowpass2.setImageResource(R.mipmap.icon_show_pass_normal);
			} else {
				etPassword2
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				ivShowpass2.setImageResource(R.mipmap.icon_show_pass_hold);
			}
			int intex2 = TextUtils.isEmpty(etPassword2.getText().toString()) ? 0
					: etPassword2.getText().toString().length();
			etPassword2.setSelection(intex2);
			isShowPass2 = !isShowPass2;

			break;
		case R.id.ll_mer_type:
			showMerType();
			break;
		// Leaving clears RegIntoBean with cleanAll before closing, as the back key does.
		case R.id.tv_back:
			regIntoBean.cleanAll();
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event (repeat count 0) is consumed: it clears RegIntoBean and
		// closes the page, and every other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			regIntoBean.cleanAll();
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops pending ticks from updating btnCode after the activity is gone.
		mCountDownTimer.cancel();
		super.onDestroy();
	}
}
