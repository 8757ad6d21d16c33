/*
 * Dialog whose content is a white, vertical LinearLayout built in the constructor. Views passed to
 * setView stack inside that layout. onCreate then makes the layout the content, stops touches
 * outside from cancelling, applies the gravity given at construction and widens the window to the
 * display's pixel width.
 */
package com.fenvitia.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class CustomFullDialog extends Dialog {

    LinearLayout  linearLayout;
    int gravity;

    public CustomFullDialog(Context context, int theme, int gravity) {
        super(context, theme);
        this.gravity = gravity;
        // The layout exists from construction, so setView can add views before the dialog is first
        // shown and onCreate runs.
        linearLayout = new LinearLayout(getContext());
        linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(linearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setCanceledOnTouchOutside(false);
        Window window = this.getWindow();
        window.setGravity(gravity);
        DisplayMetrics metric = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(metric);

        // stretch the dialog to the full screen width
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Only the width is forced; the content was set with wrap-content height, so the window
        // height follows the added views.
        lp.width = metric.widthPixels;
        this.getWindow().setAttributes(lp);
    }

    /**
     * Returns this so calls can be chained; because the layout is vertical, each view is placed
     * below the previous one.
     */
    public CustomFullDialog setView(View view)
    {
        linearLayout.addView(view);
        return this;
    }

}
