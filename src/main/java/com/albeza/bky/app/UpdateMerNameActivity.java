/*
 * Lets a merchant change the merchant name. The name field enables the submit button once it holds
 * at least two characters. The click reads the name into mMerName and posts it, with the merchant
 * number and an hmac, to the same account-edit endpoint and task tag used for bank card changes. A
 * SUCCESS reply carries merchant info whose status decides the next step: only a passed check
 * saves that info into UserData and opens MainActivity. Failures show the server's message, a
 * merchant-info message or a generic error.
 */
package com.albeza.bky.app;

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
import com.albeza.bky.bean.UserData;

import org.json.JSONObject;

/**
 * 商户名修改界面
 *
 */
public class UpdateMerNameActivity extends ABBaseActivity implements View.OnClickListener {

    private ClearEditText et_MerName;

    private Button btnAcc;//修改

    /**
     * Set by getInput on click; sendHttpRequest reads it for both the merchant_name param and the
     * hmac.
     */
    private String mMerName;//商户名

    /**
     * True only while the field holds at least two characters; setEnabled turns it into the button
     * state.
     */
    private boolean isInputOK;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_mer_name;
    }

    @Override
    protected void initWidget() {

        et_MerName = getViewById(R.id.et_bank_mer_name);

        btnAcc=getViewById(R.id.btn_update_mer_name);

    }

    @Override
    protected void eventOnClick() {
        et_MerName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s.length() > 1 needs at least two characters: "A" keeps the button disabled,
                // "AB" enables it.
                if (!TextUtils.isEmpty(s) && s.length()>1){
                    isInputOK=true;
                }else {
                    isInputOK=false;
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

        btnAcc.setOnClickListener(this);
    }


    /**
     * Copies isInputOK into the button's enabled flag and background; runs after each text change.
     */
    private void setEnabled(){
        if (isInputOK){
            btnAcc.setEnabled(true);
            btnAcc.setBackgroundResource(R.drawable.btn_lanse_select_bg);
        }else {
            btnAcc.setEnabled(false);
            btnAcc.setBackgroundResource(R.drawable.btn_enabled_select_bg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_update_mer_name:
                if(getInput()){
                        // The account-edit tag selects the only request branch in sendHttpRequest;
                        // with any other tag no task would be built.
                        sendHttpRequest(ApiUtil.set_user_account_edit_tag);
                }
                break;
        }
    }
    /**
     * Copies the field into mMerName and rejects only an empty name; the two-character minimum
     * works only through the button state.
     */
    public boolean getInput() {
        mMerName = et_MerName.getText().toString();
        if (TextUtils.isEmpty(mMerName)) {
            showToast("请输入商户名");
            return false;
        }
        return true;
    }

    @Override
    protected void sendHttpRequest(int taskId) {
        Task task = null;
        switch (taskId) {
            case ApiUtil.set_user_account_edit_tag:
                task = ApiUtil.getTask(ApiUtil.set_user_account_edit_url, taskId);
                task.addParam("merchant_no", UserData.getInstance().getMerchantNo());
                task.addParam("merchant_name", mMerName);
                // The hmac is the lowercase MD5 of merchant number, then name, then the fixed
                // suffix. For example, merchant "M1" and name "AB" hash "M1AB" followed by the
                // suffix.
                task.addParam("hmac", MD5.encodeByMD5(UserData.getInstance().getMerchantNo() + mMerName + "YOUR_APP_MD5_SECRET").toLowerCase());
                break;
        }
        HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {

            public void onComplete(String regStr, int taskCode) {
                switch (taskCode) {
                    case ApiUtil.set_user_account_edit_tag:
                        try {
                            JSONObject js = new JSONObject(regStr);
                            if (js != null) {
                                JSONObject headerJS = js.getJSONObject("head");
                                if (headerJS != null) {
                                    if ("SUCCESS".equals(headerJS.getString("result_code"))) {
                                        // On SUCCESS the body must contain content.merInfo with a
                                        // status. org.json throws for a missing key, so such a
                                        // reply ends in the catch's generic toast.
                                        JSONObject bodyJS = js.getJSONObject("content");
                                        if (bodyJS != null){
                                            JSONObject merJS = bodyJS.getJSONObject("merInfo");
                                            if(merJS!=null){
                                                // Only CHECK_PASS saves the info and moves on; for
                                                // any other status no message is shown and this
                                                // screen stays open.
                                                String status = merJS.getString("status");
                                                //认证通过
                                                if("CHECK_PASS".equals(status)){
                                                    // saveUserInfo receives the whole merInfo object, so
                                                    // UserData gets the name from the server's reply,
                                                    // not from mMerName.
                                                    UserData.getInstance().saveUserInfo(merJS);
                                                    goActivity(MainActivity.class);
                                                }else if("CREATE".equals(status)){

                                                }
                                            }else{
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

            // On network failure any progress dialog is closed and the typed name stays in the
            // field for another try.
            public void onException(int taskCode) {
                dismissProgressDialog();
                showToast("网络异常");
            }

        });
    }

}
