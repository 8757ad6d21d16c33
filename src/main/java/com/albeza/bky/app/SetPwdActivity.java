/*
 * Lets a user set a new password for the phone number passed in by the launching Intent. Two
 * password fields each have a watcher that re-reads both fields on every change. The confirm
 * button is enabled only while the edited field is non-empty and the two texts are equal. A click
 * checks that neither field is empty, then sends the number, an MD5 of the password and an hmac. A
 * SUCCESS reply closes the screen; any other reply shows the server's message.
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
import com.fenvitia.android.util.MD5;
import com.fenvitia.android.view.ClearEditText;
import com.albeza.bky.api.ApiUtil;

import org.json.JSONObject;

/**
 * 设置密码界面
 *
 */

public class SetPwdActivity extends ABBaseActivity implements View.OnClickListener{

    private Button btnConfirm;
    private ClearEditText etPassword;
    private ClearEditText etPasswordConfirm;

    /**
     * Read from the Intent's "mobile" extra; it is sent as mobile_no and is also the first part of
     * the hmac input.
     */
    String mobile;//电话号码

    /**
     * Latest text of the two fields, refreshed by getInput on every change in either field; only
     * aPassword is hashed and sent.
     */
    String aPassword;
    String bPassword;
    boolean isPwd;//不能为空且相等

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setpwd;
    }

    @Override
    protected void initWidget() {
        Intent mIntent=getIntent();
        if (mIntent!=null){
            mobile=mIntent.getStringExtra("mobile");
        }
        // finish() only asks the activity to close and does not return, so the view lookups below
        // still run and eventOnClick still gets non-null views.
        if (mobile==null){
            showToast("无效手机号！请重试");
            finish();
        }
        etPassword = getViewById(R.id.et_password);
        etPassword.setTextColor(Color.BLACK);
        etPasswordConfirm = getViewById(R.id.et_password_confirm);
        etPasswordConfirm.setTextColor(Color.BLACK);

        btnConfirm=getViewById(R.id.btn_confirm);
    }

    @Override
    protected void eventOnClick() {
        btnConfirm.setOnClickListener(this);
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both fields are re-read here, not just s, so the test sees the other field's
                // current text. For example, password "abc" with confirm "ab" gives false; typing
                // "c" into the confirm field makes both "abc" and enables the button.
                getInput();
                if (!TextUtils.isEmpty(s) && aPassword.equals(bPassword)){
                    isPwd=true;
                }else{
                    isPwd=false;
                }
                setEnabled();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etPasswordConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getInput();
                // Same rule as the first watcher; because the texts must be equal, a non-empty s
                // means both fields are non-empty.
                if (!TextUtils.isEmpty(s) && bPassword.equals(aPassword)){
                    isPwd=true;
                }else{
                    isPwd=false;
                }
                setEnabled();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void getInput() {
        aPassword=etPassword.getText().toString();
        bPassword=etPasswordConfirm.getText().toString();
    }
    /**
     * Returns true only when both strings are non-empty, toasting for the first empty one.
     * Equality is not checked here; it is enforced only through setEnabled, which enables the
     * button while isPwd holds.
     */
    private boolean checkInput() {
        if(TextUtils.isEmpty(aPassword)){
            showToast("请输入新密码");
        }else if (TextUtils.isEmpty(bPassword)) {
            showToast("请再次输入新密码");
        }
        else {
            return true;
        }
        return false;
    }

    /**
     * Keeps the button's enabled flag and background in step with isPwd; runs after every text
     * change in either field.
     */
    private void setEnabled(){
        if (isPwd){
            btnConfirm.setEnabled(true);
            btnConfirm.setBackgroundResource(R.drawable.btn_lanse_select_bg);
        }else {
            btnConfirm.setEnabled(false);
            btnConfirm.setBackgroundResource(R.drawable.btn_enabled_select_bg);
        }
    }

    @Override
    protected void sendHttpRequest(int taskId) {
        // task stays null for any taskId other than set_password_tag; onClick only ever passes
        // that tag.
        Task task = null;
        switch (taskId) {
            case ApiUtil.set_password_tag:
                task = ApiUtil.getTask(ApiUtil.set_password_url, taskId);
                task.addParam("mobile_no", mobile);
                // The plain password is not sent but replaced by its lowercase MD5 hex digest. The
                // hmac then covers mobile, that digest and a fixed suffix joined in this order, so
                // changing either param means changing this concatenation too.
                String md5Pwd=MD5.encodeByMD5(aPassword).toLowerCase();
                task.addParam("password", md5Pwd);
                String hmac= MD5.encodeByMD5(mobile+md5Pwd+"YOUR_APP_MD5_SECRET").toLowerCase();
                task.addParam("hmac", hmac);
              break;
        }
        HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {

            // Expects a JSON object whose head holds result_code and result_msg. Only SUCCESS
            // closes the screen; any other code shows the server's message and keeps the form. A
            // malformed body or a missing key makes org.json throw, and the catch turns that into
            // the generic failure toast.
            public void onComplete(String regStr, int taskCode) {
                System.out.println("regStr=" + regStr);
                switch (taskCode) {
                    case ApiUtil.set_password_tag:
                        try {
                            JSONObject js = new JSONObject(regStr);
                            if (js != null) {
                                JSONObject headerJS = js.getJSONObject("head");
                                if (headerJS != null) {
                                    if ("SUCCESS".equals(headerJS.getString("result_code"))) {
                                        showToast(headerJS.getString("result_msg"));
                                        finish();
                                    } else {
                                        showToast(headerJS.getString("result_msg"));
                                    }
                                } else
                                    showToast("获取失败，请重试");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("获取失败，请重试");
                        }
                        break;
                }
            }

            // Network failure closes any progress dialog and shows a network-error toast, leaving
            // both entered passwords in place.
            public void onException(int taskCode) {
                dismissProgressDialog();
                showToast("网络异常");
            }

        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_confirm:
                if(checkInput()){
                    sendHttpRequest(ApiUtil.set_password_tag);
                }
                break;
        }
    }
}
