/*
 * Shows the details of one transaction record. The record id from the bundle is sent to the server
 * as soon as the listeners are set up, and the returned detail fields are written into the
 * screen's text views. A long press on the order number copies it to the clipboard.
 */
package com.albeza.bky.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenvitia.android.api.HttpTaskUtil;
import com.fenvitia.android.api.RequestCallBack;
import com.fenvitia.android.api.Task;
import com.fenvitia.android.enc.Md5;
import com.fenvitia.android.ui.ABBaseActivity;
import com.albeza.bky.api.ApiUtil;
import com.albeza.bky.util.ParseUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TransInfoActivity extends ABBaseActivity{
    /**
     * Record id read as the int under "tag" in the base class's bundle; it is the only request
     * param and the only hmac input besides the suffix.
     */
    int id;
    TextView tv_order_no;
    private ClipboardManager myClipboard;
    private ClipData myClip;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_transinfo;
    }

    @Override
    protected void initWidget() {
        id=bundle.getInt("tag");
        tv_order_no=getViewById(R.id.tv_order_no);
    }

    @Override
    protected void eventOnClick() {
        myClipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
         // The request starts here, after initWidget has bound the views; both callbacks dismiss
         // this dialog.
         showProgressDialog();
        sendHttpRequest(ApiUtil.get_transrecordinfo_tag);

        tv_order_no.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String orderNo=tv_order_no.getText().toString();
                myClip = ClipData.newPlainText("text", orderNo);
                myClipboard.setPrimaryClip(myClip);
                showToast("已复制到剪贴板");
                // Returning false leaves the long press unconsumed, so other handlers on the view
                // can still react to it.
                return false;
            }
        });
    }

    @Override
    protected void sendHttpRequest(int taskId) {

        Task task =ApiUtil.getTask(ApiUtil.get_transrecordinfo_url,taskId);
        task.addParam("id",id);
        // id is joined as its decimal text: for id 42 the digest is taken over "42" followed by
        // the suffix, then lowercased.
        String hmac= Md5.encode(id+"YOUR_APP_MD5_SECRET").toLowerCase();
        task.addParam("hmac", hmac);

        HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
            @Override
            public void onComplete(String regStr, int taskCode) {
                dismissProgressDialog();
                // ParseUtil decides whether the call succeeded; on failure its error message is
                // toasted. A missing field under content.detail throws JSONException, which is
                // only printed, so the views keep the text they already had.
                if(ParseUtil.isNetSucc(regStr)) {
                    try {
                        JSONObject json = new JSONObject(regStr);
                        JSONObject jsonObject = json.getJSONObject("content").getJSONObject("detail");
                        String amount=jsonObject.getString("trans_amount");
                        // trans_amount is passed as a string into the tv_price format resource.
                        setText(R.id.tv_trans_price, String.format(mContext.getString(R.string.tv_price),amount));
                        setText(R.id.tv_accname, jsonObject.getString("body"));
                        setText(R.id.tv_time, jsonObject.getString("create_time"));
                        setText(R.id.tv_paytime, jsonObject.getString("trans_time"));
                        setText(R.id.tv_order_no, jsonObject.getString("order_no"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    showToast(ParseUtil.getErrMsg(regStr));
                }
            }

            @Override
            public void onException(int taskCode) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }
        });
    }
}
