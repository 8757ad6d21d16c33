/*
 * Tracks one pointer per gesture. ACTION_DOWN starts a VelocityTracker and records the start
 * point, and ACTION_MOVE reports drags once the slop is passed. ACTION_UP may report a fling, then
 * falls through to the same cleanup as ACTION_CANCEL. isDragging stays true from passing the slop
 * until the gesture ends, and a listener must be set before moves arrive.
 */
package com.fenvitia.android.photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * 单指拖动与快速滑动；越过touch slop才算拖动，松手时速度超过最小fling速度才算fling。不支持缩放
 */
public class CupcakeGestureDetector implements GestureDetector {

	protected OnGestureListener mListener;
	float mLastTouchX;
	float mLastTouchY;
	final float mTouchSlop;
	final float mMinimumVelocity;
	private VelocityTracker mVelocityTracker;
	private boolean mIsDragging;

	public CupcakeGestureDetector(Context context) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	@Override
	public void setOnGestureListener(OnGestureListener listener) {
		mListener = listener;
	}

	@Override
	public boolean isScaling() {
		return false;
	}

	@Override
	public boolean isDragging() {
		return mIsDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mVelocityTracker = VelocityTracker.obtain();
			mVelocityTracker.addMovement(ev);
			mLastTouchX = ev.getX();
			mLastTouchY = ev.getY();
			mIsDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A move that arrives with no tracker, because no down preceded it, is ignored.
			if (mVelocityTracker == null) {
				break;
			}
			mVelocityTracker.addMovement(ev);
			float dx = ev.getX() - mLastTouchX;
			float dy = ev.getY() - mLastTouchY;
			// Until dragging starts the last point stays at the down point, so distance is
			// measured from there. For example, with a slop of 8 a move of (6, 8) gives 10, which
			// starts the drag and reports onDrag(6, 8).
			if (!mIsDragging) {
				mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
			}
			if (mIsDragging) {
				mListener.onDrag(dx, dy);
				// Once dragging, the last point follows each move, so later onDrag calls receive
				// only the step since the previous event.
				mLastTouchX = ev.getX();
				mLastTouchY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsDragging && mVelocityTracker != null) {
				mVelocityTracker.addMovement(ev);
				// A unit of 1000 gives pixels per second. The larger absolute component is
				// compared, so vX -300 and vY 40 against a minimum of 50 counts as a fling.
				mVelocityTracker.computeCurrentVelocity(1000);
				float vX = mVelocityTracker.getXVelocity();
				float vY = mVelocityTracker.getYVelocity();
				if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity) {
					mListener.onFling(ev.getX(), ev.getY(), vX, vY);
				}
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			mIsDragging = false;
			break;
		}
		// Every action is consumed, including the ones the switch ignores.
		return true;
	}
}
