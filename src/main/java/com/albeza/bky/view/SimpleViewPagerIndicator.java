/*
 * Row of equally wide titles tied to a ViewPager: tapping title i moves the pager to page i, and
 * each page change recolours the titles so only the selected one uses the lanse colour. Children
 * are matched to pages by index, so titles go in page order, and setTitles comes before
 * setViewPager so mark has views to colour.
 */
package com.albeza.bky.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.bky.app.R;

/**
 * ViewPager 的标题栏：点标题翻页，翻页时标出当前标题
 */
public class SimpleViewPagerIndicator extends LinearLayout {

	private ViewPager viewPager;

	public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setTitles(String[] titles) {
		removeAllViews();
		for (int i = 0; i < titles.length; i++) {
			// Copied into a final local so that each click listener keeps its own index.
			final int position = i;
			TextView tv = new TextView(getContext());
			tv.setText(titles[i]);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(16);
			tv.setPadding(0, 24, 0, 24);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps made before setViewPager are ignored.
					if (viewPager != null) {
						viewPager.setCurrentItem(position);
					}
				}
			});
			addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public void setViewPager(ViewPager pager, int position) {
		viewPager = pager;
		// Each call adds another listener to the pager.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mark(position);
			}
		});
		viewPager.setCurrentItem(position);
		// Colours the titles right away for the start position instead of waiting for a page
		// change event.
		mark(position);
	}

	private void mark(int position) {
		// Casts every child to TextView, which holds only for views created by setTitles.
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i == position ? getResources().getColor(R.color.lanse) : Color.GRAY);
		}
	}
}
