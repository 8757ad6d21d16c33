/*
 * Builds a bottom-anchored dialog from stacked TextViews, with a gray title and black items. Each
 * item dismisses the dialog and then reports its array index and current text to one shared
 * callback. Every view is handed to setView in the order the calls are made.
 */
package com.fenvitia.android.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.albeza.albeza_library.R;

/**
 * 底部弹出的对话框：标题加可点击的选项
 */
public class CustomDialog extends CustomFullDialog {

	public interface CustomDialogItemOnClick {
		void onItemOnClick(int position, CharSequence text);
	}

	public CustomDialog(Context context) {
		super(context, R.style.ab_custom_dialog, Gravity.BOTTOM);
	}

	/**
	 * The padding is 14dp converted to pixels, for example 28px at density 2.0. Text is 17sp
	 * unless the caller changes it, as setTitles does.
	 */
	TextView newText(CharSequence text, int color) {
		TextView tv = new TextView(getContext());
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getContext().getResources().getDisplayMetrics());
		tv.setPadding(pad, pad, pad, pad);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		tv.setTextColor(color);
		tv.setText(text);
		return tv;
	}

	public void setTitles(String title) {
		TextView tv = newText(title, Color.GRAY);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		setView(tv);
	}

	public void setItems(String[] items, final CustomDialogItemOnClick itemOnClick) {
		for (int i = 0; i < items.length; i++) {
			final int position = i;
			final TextView tv = newText(items[i], Color.BLACK);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissal is requested before the callback runs, so the callback never sees
					// this dialog as the one still open.
					dismiss();
					itemOnClick.onItemOnClick(position, tv.getText());
				}
			});
			setView(tv);
		}
	}
}
