/*
 * Lets a merchant change the bank card used for settlement. The card number field enables the
 * submit button only once it holds more than 14 characters. Pressing the button reads the number
 * into cardNo and posts it with the merchant number and an hmac. A SUCCESS reply stores the number
 * in UserData, returns to MainActivity and closes this screen. Otherwise the server's message or a
 * generic error is toasted.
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
import com.albeza.bky.bean.UserData;

import org.json.JSONObject;

/**
 * 结算卡修改界面
 *
 */
public class UpdateBankCardActivity extends ABBaseActivity implements View.OnClickListener {

    private ClearEditText et_CardNo;

    private Button btnAcc;//修改

    /**
     * Written by getInput on click and read again in the success callback, which copies it into
     * UserData.
     */
    private String cardNo;//结算卡号

    /**
     * True only while the field holds more than 14 characters; setEnabled turns it into the button
     * state.
     */
    private boolean isInputOK;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_bank_card;
    }

    @Override
    protected void initWidget() {

        et_CardNo = getViewById(R.id.et_bank_cardno);
        et_CardNo.setTextColor(Color.BLACK);
        btnAcc=getViewById(R.id.btn_update_bank);

    }

    @Override
    protected void eventOnClick() {
        et_CardNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                 // More than 14 means at least 15 characters: a 14-digit entry keeps the button
                 // disabled, and the 15th digit enables it.
                 if (!TextUtils.isEmpty(s) && s.length()>14){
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
            case R.id.btn_update_bank:
                if(getInput()){
                    sendHttpRequest(ApiUtil.set_user_account_edit_tag);
                }
                break;
        }
    }
    /**
     * Despite its name, this both stores the field text in cardNo and validates it. It rejects
     * only an empty value; the length rule acts only through the button state set by the watcher.
     */
    public boolean getInput() {
        cardNo = et_CardNo.getText().toString();
        if (TextUtils.isEmpty(cardNo)) {
            showToast("请输入结算银行卡号");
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
                task.addParam("account_no", cardNo);
                // The hmac is the lowercase MD5 of merchant number, card number and a fixed suffix
                // joined in that order, matching the two params above.
                String hmac_edit = MD5.encodeByMD5(UserData.getInstance().getMerchantNo() + cardNo + "YOUR_APP_MD5_SECRET").toLowerCase();
                task.addParam("hmac", hmac_edit);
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
                                    // Only SUCCESS updates local state. getJSONObject and
                                    // getString throw when a key is missing, so a body without
                                    // head or result_code ends in the catch's generic toast.
                                    if ("SUCCESS".equals(headerJS.getString("result_code"))) {
                                        UserData.getInstance().setBankNo(cardNo);
                                        showToast(headerJS.getString("result_msg"));
                                        Intent intent = new Intent(UpdateBankCardActivity.this, MainActivity.class);
                                        // NEW_TASK with CLEAR_TOP closes any activities above an
                                        // existing MainActivity in the task and brings it forward;
                                        // this screen is then finished as well.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        showToast(headerJS.getString("result_msg"));
                                    }
                                } else
                                    showToast("服务器返回异常");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("服务器返回异常");
                        }
                        break;
                }
            }

            // On network failure the entered number and the stored card number in UserData stay
            // unchanged.
            public void onException(int taskCode) {
                dismissProgressDialog();
                showToast("网络异常");
            }

        });
    }

}
