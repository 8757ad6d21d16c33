/*
 * Shows three TransFragment pages, for the periods "day", "week" and "month", in a swipeable pager
 * with a title indicator. initWidget creates the page instances, and eventOnClick builds the
 * adapter over them. The array must therefore be filled before the adapter asks for pages. The
 * indicator starts on page 0.
 */
package com.albeza.bky.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.fenvitia.android.ui.ABBaseFragment;
import com.albeza.bky.app.R;
import com.albeza.bky.view.SimpleViewPagerIndicator;

public class Tab2Fragment extends ABBaseFragment {

	private SimpleViewPagerIndicator mIndicator;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;

	private String[] mTitles = new String[] { "当日", "本周", "本月" };
	/**
	 * Sized from mTitles, so a position indexes both arrays, and adding a title needs a matching
	 * fragment.
	 */
	private ABBaseFragment[] mFragments = new ABBaseFragment[mTitles.length];


	@Override
	protected int getLayoutId() {
		return R.layout.fragment_tab2;
	}

	@Override
	protected void initWidget() {
		mIndicator = getViewById(R.id.books_tabs);
		mViewPager = getViewById(R.id.viewPager);
		mFragments[0] = TransFragment.getInstan("day");
		mFragments[1] = TransFragment.getInstan("week");
		mFragments[2] = TransFragment.getInstan("month");
	}

	@Override
	protected void eventOnClick() {
		mIndicator.setTitles(mTitles);

		// The child fragment manager is used because the pages live inside this fragment.
		mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mFragments[position];
			}

			@Override
			public int getCount() {
				// The count comes from the titles, so an unfilled mFragments slot would hand the
				// pager a null page.
				return mTitles.length;
			}
		};
		mViewPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mViewPager, 0);
	}
}
