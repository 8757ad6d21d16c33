/*
 * Feedback screen: the trimmed message, if not empty, is posted with the merchant number and an
 * MD5 signature. The server's head message is shown for every parsed response. The screen closes
 * only when result_code is SUCCESS, so on failure the text stays for another try.
 */
package com.albeza.bky.app;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fenvitia.android.api.HttpTaskUtil;
import com.fenvitia.android.api.RequestCallBack;
import com.fenvitia.android.api.Task;
import com.fenvitia.android.ui.ABBaseActivity;
import com.fenvitia.android.util.MD5;
import com.albeza.bky.api.ApiUtil;
import com.albeza.bky.bean.UserData;
import com.albeza.bky.util.ParseUtil;

/**
 * 留言界面：商户给客服留言
 */
public class MessagerActivity extends ABBaseActivity implements View.OnClickListener {

	private EditText etContent;
	private String content;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_messager;
	}

	@Override
	protected void initWidget() {
		etContent = getViewById(R.id.et_content);
	}

	@Override
	protected void eventOnClick() {
		getViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Stored in a field because sendHttpRequest builds the request from it.
		content = etContent.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			showToast("请输入留言内容");
			return;
		}
		showProgressDialog();
		sendHttpRequest(ApiUtil.set_user_feed_tag);
	}

	@Override
	protected void sendHttpRequest(int taskId) {
		String merchant_no = UserData.getInstance().getMerchantNo();
		Task task = ApiUtil.getTask(ApiUtil.set_user_feed_url, taskId);
		task.addParam("merchant_no", merchant_no);
		task.addParam("content", content);
		// The signature is the lower-case MD5 of merchant number, content and a fixed key string
		// in that order; any change to the order or to the fields changes it.
		task.addParam("hmac", MD5.encodeByMD5(merchant_no + content + "YOUR_HMAC_KEY").toLowerCase());

		HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {

			@Override
			public void onComplete(String regStr, int taskno) {
				dismissProgressDialog();
				// getErrMsg returns result_msg for success and failure alike, or a generic text
				// when the body cannot be parsed.
				showToast(ParseUtil.getErrMsg(regStr));
				if (ParseUtil.isNetSucc(regStr)) {
					finish();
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
