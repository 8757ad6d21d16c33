/*
 * Shows the a_test layout only for a moment: initWidget opens IntoPhone2Activity and finishes this
 * activity at once, so pressing back does not return here.
 */
package com.albeza.bky.app;

import android.os.Bundle;

import com.fenvitia.android.ui.ABBaseActivity;

public class A extends ABBaseActivity {


    @Override
    protected int getLayoutId() {
        return R.layout.a_test;
    }

    @Override
    protected void initWidget() {
        Bundle extra = new Bundle();
        extra.putString("mIntentType", "0");
        goActivity(IntoPhone2Activity.class);
        finish();
    }

    @Override
    protected void eventOnClick() {

    }

}
