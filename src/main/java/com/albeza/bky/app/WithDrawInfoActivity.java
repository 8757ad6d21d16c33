/*
 * Shows the details of one withdrawal record. The record id arrives in the launch bundle, a single
 * request fetches the record, and the callback fills the layout's text views. The id read in
 * initWidget is shared with sendHttpRequest, so it must be set before eventOnClick starts the
 * request. The progress dialog shown there is dismissed in both the success and the
 * network-failure callback.
 */
package com.albeza.bky.app;

import android.text.TextUtils;

import com.fenvitia.android.api.HttpTaskUtil;
import com.fenvitia.android.api.RequestCallBack;
import com.fenvitia.android.api.Task;
import com.fenvitia.android.enc.Md5;
import com.fenvitia.android.ui.ABBaseActivity;
import com.albeza.bky.api.ApiUtil;
import com.albeza.bky.util.ParseUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WithDrawInfoActivity extends ABBaseActivity {

	/**
	 * Record id from the bundle key "tag". It is 0 if the key is absent, because Bundle.getInt
	 * defaults to 0.
	 */
	int id;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_withdrawinfo;
	}

	@Override
	protected void initWidget() {
		id = bundle.getInt("tag");

	}

	@Override
	protected void eventOnClick() {
		showProgressDialog();
		sendHttpRequest(ApiUtil.get_withdrawrecordinfo_tag);
	}

	@Override
	protected void sendHttpRequest(int taskId) {

		Task task = ApiUtil.getTask(ApiUtil.get_withdrawrecordinfo_url, taskId);
		task.addParam("id", id);
		// The signature is the MD5 of the id's decimal text followed by a fixed suffix,
		// lowercased.
		task.addParam("hmac", Md5.encode(id + "MD5_KEY_PLACEHOLDER").toLowerCase());

		HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {

			@Override
			public void onComplete(String json, int tag) {
				dismissProgressDialog();
				// A reply that fails isNetSucc shows the server's error text instead of any
				// fields.
				if (ParseUtil.isNetSucc(json)) {
					JSONObject jsonObject;
					try {
						// Fields sit two levels down, under content and then detail. A missing key
						// throws JSONException, which is only logged, so views set before it keep
						// their new text and the later ones stay unchanged.
						jsonObject = new JSONObject(json).getJSONObject("content");
                        jsonObject=jsonObject.getJSONObject("detail");
                        String amount=jsonObject.getString("amount");
						setText(R.id.tv_with_price, String.format(mContext.getString(R.string.tv_price),amount));
						setText(R.id.tv_accname, jsonObject.getString("in_acc_name"));
						String number=jsonObject.getString("in_acc_no");
						// Keeps the first six and last four characters, so "1234567890123456"
						// becomes "123456**** ****3456".
						String tempBankNo=number.substring(0, 6) + "**** ****"+number.substring(number.length()-4, number.length());
						setText(R.id.in_acc_no, tempBankNo);
						setText(R.id.bank_name, jsonObject.getString("bank_name"));
						setText(R.id.tv_with_time, jsonObject.getString("create_time"));
						String status=jsonObject.getString("status");
						// Codes 0 to 5 become display labels, and any other value is shown as
						// received.
						if("0".equals(status)){
							status="未审核";
						}else if("1".equals(status)){
							status="审核通过";
						}else if("2".equals(status)){
							status="审核不通过";
						}else if("3".equals(status)){
							status="体现中";
						}else if("4".equals(status)){
							status="提现成功";
						}else if("5".equals(status)){
							status="提现失败";
						}
						setText(R.id.tv_status, status);
						String err_msg=jsonObject.getString("err_msg");
						// JSONObject.getString turns a JSON null into the text "null", so that
						// value and an empty string both clear the view.
						if(TextUtils.isEmpty(err_msg)||"null".equals(err_msg)){
							setText(R.id.tv_err_msg, "");
						}else{
							setText(R.id.tv_err_msg,  jsonObject.getString("err_msg"));
						}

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
