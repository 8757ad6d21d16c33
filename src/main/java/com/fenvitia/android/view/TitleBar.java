/*
 * A plain LinearLayout that can be inflated from XML and has no behavior of its own.
 */
package com.fenvitia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 标题栏
 */
public class TitleBar extends LinearLayout {

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
