/*
 * Checks a mobile number against an SMS code before opening SetPwdActivity. The user first asks
 * for a code for the number, then submits the number and code for server validation. Two text
 * watchers keep isPhone and isCode up to date, and setEnabled turns the next button on only when
 * both hold. Each click first runs getInput, which copies the field text into mobile and code;
 * sendHttpRequest then reads those fields to build a signed request, and onComplete picks its
 * handling by the returned tag.
 */
package com.albeza.bky.app;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.fenvitia.android.api.HttpTaskUtil;
import com.fenvitia.android.api.RequestCallBack;
import com.fenvitia.android.api.Task;
import com.fenvitia.android.ui.ABBaseActivity;
import com.fenvitia.android.util.ABRegUtil;
import com.fenvitia.android.util.MD5;
import com.fenvitia.android.view.ClearEditText;
import com.albeza.bky.api.ApiUtil;

import org.json.JSONObject;

public class FindPwdActivity extends ABBaseActivity implements
        View.OnClickListener {

    /**
     * Set by getInput on each click and read by sendHttpRequest, so they hold the last submitted
     * text, not the live field contents.
     */
    String mobile;
    String code;
    private Button btnSendCode;
    private Button btnNext;
    private ClearEditText etMobile, etCode;
    /**
     * Both flags start false, and setEnabled runs only from a watcher, so until the first edit the
     * next button keeps whatever state the layout gives it.
     */
    boolean isPhone = false;
    boolean isCode = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_findpwd;
    }

    @Override
    protected void initWidget() {

        etMobile = getViewById(R.id.et_mobile);
        etMobile.setTextColor(Color.BLACK);
        etCode = getViewById(R.id.et_code);
        etCode.setTextColor(Color.BLACK);
        btnSendCode = getViewById(R.id.btn_sendcode);
        btnNext = getViewById(R.id.btn_next);
    }

    @Override
    protected void eventOnClick() {
        btnNext.setOnClickListener(this);
        btnSendCode.setOnClickListener(this);
        etMobile.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The pattern describes a 1, then one or more digits from 3 to 8, then nine
                // digits; for example, 13812345678 fits as 1, 3 and 812345678.
                isPhone = ABRegUtil.isRegiest(s, "^[1][3-8]+\\d{9}");
                setEnabled();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // isCode needs at least six characters, all of them digits: "123456" sets it,
                // while "12345" and "12a456" clear it.
                if (!TextUtils.isEmpty(s)) {
                    if (TextUtils.isDigitsOnly(s) && s.length() > 5) {
                        isCode = true;
                    } else {
                        isCode = false;
                    }
                } else {
                    isCode = false;
                }
                setEnabled();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The enabled state and the background change together, so the button looks active exactly
     * when a click can reach onClick.
     */
    private void setEnabled() {
        if (isPhone && isCode) {
            btnNext.setEnabled(true);
            btnNext.setBackgroundResource(R.drawable.btn_lanse_select_bg);
        } else {
            btnNext.setEnabled(false);
            btnNext.setBackgroundResource(R.drawable.btn_enabled_select_bg);

        }
    }

    @Override
    protected void sendHttpRequest(int tag) {
        // Only reg_code_tag and check_code_tag build a task, and each adds mobile_no plus an hmac:
        // the lowercased MD5.encodeByMD5 result over parameter values and a fixed key string
        // joined in a set order.
        Task task = null;
        switch (tag) {
            case ApiUtil.reg_code_tag://发送验证码
                task = ApiUtil.getTask(ApiUtil.reg_code_url, tag);
                task.addParam("mobile_no", mobile);
                task.addParam("msg_type", "fgtpwd");
                // The signed text is the mobile number, then the same msg_type value sent above,
                // then the key string; changing either the order or msg_type changes the hmac.
                String hmac = MD5.encodeByMD5(mobile
                        + "fgtpwd" + "YOUR_HMAC_KEY")
                        .toLowerCase();
                task.addParam("hmac", hmac);
                break;
            case ApiUtil.check_code_tag://校验验证码
                task = ApiUtil.getTask(ApiUtil.check_code_url,
                        tag);
                task.addParam("mobile_no", mobile);
                task.addParam("valid_code", code);
                // For this call the signed text is the mobile number followed by the entered code
                // and the key string, and no msg_type is sent.
                String hm = MD5.encodeByMD5(mobile + code
                        + "YOUR_HMAC_KEY").toLowerCase();
                task.addParam("hmac", hm);
                break;
            default:
                break;
        }

        // The callback runs after the reply arrives and reads mobile at that time, so another
        // click before then can change which number is passed to SetPwdActivity.
        HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {

            @Override
            public void onException(int tag) {
                dismissProgressDialog();
                showToast("网络异常");
            }

            @Override
            public void onComplete(String regStr, int tag) {
                System.out.println("regStr=" + regStr);
                // The returned tag selects the branch, and any other tag falls through with
                // nothing done.
                switch (tag) {
                    case ApiUtil.reg_code_tag://发送验证码
                        try {
                            JSONObject js = new JSONObject(regStr);
                            if (js != null) {
                                JSONObject headerJS = js
                                        .getJSONObject("head");
                                if (headerJS != null) {
                                    // Success and failure both show the server's result_msg here.
                                    // A missing head or result_code makes org.json throw, and the
                                    // catch turns that into the retry toast.
                                    if ("SUCCESS".equals(headerJS
                                            .getString("result_code"))) {
                                        showToast(headerJS
                                                .getString("result_msg"));
                                    } else {
                                        showToast(headerJS
                                                .getString("result_msg"));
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
                    case ApiUtil.check_code_tag://校验验证码
                        try {
                            JSONObject js = new JSONObject(regStr);
                            if (js != null) {
                                JSONObject headerJS = js
                                        .getJSONObject("head");
                                if (headerJS != null) {
                                    // Only this success path leaves the screen: it passes the
                                    // mobile number on and finishes, so going back from
                                    // SetPwdActivity skips this activity.
                                    if ("SUCCESS".equals(headerJS
                                            .getString("result_code"))) {
                                        showToast(headerJS
                                                .getString("result_msg"));
                                        Intent mIntent = new Intent(
                                                mContext,
                                                SetPwdActivity.class);
                                        mIntent.putExtra("mobile", mobile);
                                        startActivity(mIntent);
                                        finish();
                                    } else {
                                        showToast(headerJS
                                                .getString("result_msg"));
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

                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Sending a code needs only a non-empty number; the pattern check in the watcher governs
        // only the next button.
        switch (v.getId()) {
            case R.id.btn_sendcode://发短信验证码
                if (getInput(false)) {//判断只输入手机号
                    sendHttpRequest(ApiUtil.reg_code_tag);
                }
                break;
            case R.id.btn_next://进入设置密码页面
                if (getInput(true)) {//判断输入手机号和验证码
                    sendHttpRequest(ApiUtil.check_code_tag);
                }
                break;

        }
    }

    /**
     * Shows a toast and returns false at the first empty field. mobile is always overwritten, but
     * code only when checkCode is true, so a send-code click leaves the previous code in place.
     */
    public boolean getInput(boolean checkCode) {
        boolean result = true;
        mobile = etMobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            showToast("请输入手机号");
            result = false;
            return result;
        }
        if (checkCode) {//发验证码不需要判断验证码
            code = etCode.getText().toString();
            if (TextUtils.isEmpty(code)) {
                showToast("请输入验证码");
                result = false;
                return result;
            }
        }
        return result;
    }

}
