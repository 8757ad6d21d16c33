/*
 * Tests the shared screen behaviour of the base activities through ListAct, a minimal
 * ABBaseRefreshActivity of strings. One test pulls the list down and up to trigger refresh and
 * load-more, fills the adapter and checks row reuse and the empty view. The other resets
 * LoginUtil, touches the screen around the ABConfig.LOGIN_BACK idle limit and checks that only a
 * touch after the limit finishes the open screen and sends one LOG_UPLOAD broadcast.
 */
package com.fenvitia.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenvitia.android.adapter.ABBaseAdapter;
import com.fenvitia.android.adapter.ABViewHolder;
import com.fenvitia.android.application.ABApplication;
import com.fenvitia.android.util.ABConfig;
import com.fenvitia.android.util.LoginUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = ABApplication.class)
public class ABBaseActivityTest {

	/**
	 * Counts refresh and load-more calls and keeps the empty view it handed out so the test can
	 * read its visibility.
	 */
	public static class ListAct extends ABBaseRefreshActivity<String> {
		int refreshes, loads;
		TextView empty;

		public ABBaseAdapter<String> getListAdapter() {
			return new ABBaseAdapter<String>(this) {
				public int getLayoutId() {
					return android.R.layout.simple_list_item_1;
				}

				public void convert(ABViewHolder holder, String s) {
					holder.setText(android.R.id.text1, s);
				}
			};
		}

		public PullToRefreshBase.Mode setPullToRefreshBase() {
			return PullToRefreshBase.Mode.BOTH;
		}

		public void onRefresh() {
			refreshes++;
		}

		public void onLoadMore() {
			loads++;
		}

		public View getEmptyView() {
			return empty = new TextView(this);
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	}

	/**
	 * Sends a down, twenty evenly spaced moves over 200 ms and an up, then lets a second of looper
	 * time pass so pending callbacks and animations finish.
	 */
	private static void drag(View v, float fromY, float toY) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 20; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 20, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void refreshListPullsFillsAndShowsEmptyView() {
		ListAct a = Robolectric.setupActivity(ListAct.class);
		// With an empty adapter the empty view shows from the start.
		assertEquals(View.VISIBLE, a.empty.getVisibility());
		drag(a.listView, 50, 450);
		assertEquals(1, a.refreshes);
		// Ends the running refresh before the next pull.
		a.listView.onRefreshComplete();
		drag(a.listView, 450, 50);
		assertEquals(1, a.loads);

		a.listAdapter.setList(Arrays.asList("a", "b"));
		a.listAdapter.addAll(Arrays.asList("c"));
		assertEquals(View.GONE, a.empty.getVisibility());
		assertEquals(3, a.listAdapter.getCount());
		View row = a.listAdapter.getView(0, null, a.mAbsListView);
		// Passing the first row back as the convert view must return that same view, rebound to
		// the third item.
		assertSame(row, a.listAdapter.getView(2, row, a.mAbsListView));
		assertEquals("c", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		a.listAdapter.setList(new ArrayList<String>());
		assertEquals(View.VISIBLE, a.empty.getVisibility());
	}

	@Test
	public void idleMoreThanLoginBackFinishesOpenScreensAndAsksLogin() throws Exception {
		// LoginUtil is a static singleton; clearing it through reflection keeps touch times from
		// other tests out of this one.
		Field instance = LoginUtil.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		final List<String> got = new ArrayList<String>();
		ListAct a = Robolectric.setupActivity(ListAct.class);
		LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				got.add(intent.getAction());
			}
		}, new IntentFilter(ABConfig.LOG_UPLOAD));
		// A second screen is taken through its whole life and destroyed, so it is no longer open
		// when the limit passes.
		ActivityController<ListAct> closed = Robolectric.buildActivity(ListAct.class).setup();
		closed.pause().stop().destroy();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
		a.dispatchTouchEvent(touch);
		// Idle for exactly LOGIN_BACK: the next touch must not yet end the session.
		main.idleFor(Duration.ofMillis(ABConfig.LOGIN_BACK));
		a.dispatchTouchEvent(touch);
		main.idle();
		assertFalse(a.isFinishing());
		assertTrue(got.isEmpty());
		// Only after more than LOGIN_BACK without a touch does the next touch finish the open
		// screen and broadcast LOG_UPLOAD once.
		main.idleFor(Duration.ofMillis(ABConfig.LOGIN_BACK + 1));
		a.dispatchTouchEvent(touch);
		main.idle();
		assertTrue(a.isFinishing());
		assertFalse(closed.get().isFinishing());
		assertEquals(Arrays.asList(ABConfig.LOG_UPLOAD), got);
	}
}
