/*
 * Builds a confirm dialog on CustomDialog from a title, a black message and a row holding cancel
 * and confirm buttons. The caller gets the dialog unshown and must show it.
 */
package com.fenvitia.android.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.albeza.albeza_library.R;

public class DialogUtil {

	/**
	 * 标题、内容加“取消”“确定”两个按钮；确定时执行listener并关闭
	 */
	public static CustomDialog getDoubleCustomDialog(Context context, String title, String message,
			final View.OnClickListener listener) {
		final CustomDialog dialog = new CustomDialog(context);
		dialog.setTitles(title);
		dialog.setView(dialog.newText(message, Color.BLACK));
		LinearLayout buttons = new LinearLayout(context);
		TextView cancel = dialog.newText("取消", Color.GRAY);
		TextView confirm = dialog.newText("确定", context.getResources().getColor(R.color.lanse));
		// Both buttons have zero width and weight 1, so they split the row evenly.
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener receives the confirm view and runs before dismissal, so if it
				// throws, the dialog stays open.
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		dialog.setView(buttons);
		return dialog;
	}
}
