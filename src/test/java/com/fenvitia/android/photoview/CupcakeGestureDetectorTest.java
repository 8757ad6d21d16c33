/*
 * Feeds hand-built touch events to the detector that VersionedGestureDetector returns and records
 * its drag and fling callbacks. A movement must pass the touch slop before dragging starts, later
 * moves report their deltas, and lifting the finger reports a fling only if the movement was fast
 * enough.
 */
package com.fenvitia.android.photoview;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CupcakeGestureDetectorTest {

	/**
	 * Events move along x only, so every reported dy and fling y velocity is 0.
	 */
	private static void ev(GestureDetector d, int action, long t, float x) {
		d.onTouchEvent(MotionEvent.obtain(0, t, action, x, 0, 0));
	}

	@Test
	public void dragsPastSlopAndFlingsOnlyWhenFast() {
		final List<String> calls = new ArrayList<String>();
		Context c = RuntimeEnvironment.getApplication();
		GestureDetector d = VersionedGestureDetector.newInstance(c, new OnGestureListener() {
			public void onDrag(float dx, float dy) {
				calls.add("drag " + dx + " " + dy);
			}

			public void onFling(float startX, float startY, float vX, float vY) {
				calls.add("fling " + (vX > 0) + " " + vY);
			}

			public void onScale(float scaleFactor, float focusX, float focusY) {
			}
		});
		float slop = ViewConfiguration.get(c).getScaledTouchSlop();
		ev(d, MotionEvent.ACTION_DOWN, 0, 0);
		// One pixel short of the slop must not start a drag.
		ev(d, MotionEvent.ACTION_MOVE, 10, slop - 1);
		assertFalse(d.isDragging());
		// The first drag reports the whole distance from the down point, slop + 1, not just the
		// step past the slop.
		ev(d, MotionEvent.ACTION_MOVE, 20, slop + 1);
		assertTrue(d.isDragging());
		ev(d, MotionEvent.ACTION_MOVE, 30, slop + 41);
		// The up event adds no drag; the 40 px per 10 ms just before it is fast enough for a fling
		// to the right.
		ev(d, MotionEvent.ACTION_UP, 40, slop + 81);
		assertEquals(Arrays.asList("drag " + (slop + 1) + " 0.0", "drag 40.0 0.0", "fling true 0.0"), calls);
		assertFalse(d.isScaling());

		calls.clear();
		ev(d, MotionEvent.ACTION_DOWN, 1000, 0);
		// The second gesture moves 10 px every 500 ms, which is too slow, so lifting gives no
		// fling.
		ev(d, MotionEvent.ACTION_MOVE, 1500, slop + 1);
		ev(d, MotionEvent.ACTION_MOVE, 2000, slop + 11);
		ev(d, MotionEvent.ACTION_UP, 2500, slop + 21);
		assertEquals(Arrays.asList("drag " + (slop + 1) + " 0.0", "drag 10.0 0.0"), calls);
	}
}
