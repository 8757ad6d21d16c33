/*
 * Contract for a touch-gesture detector: it takes MotionEvents, reports whether a scale or drag is
 * under way, and forwards gestures to a listener.
 */
package com.fenvitia.android.photoview;

import android.view.MotionEvent;

public interface GestureDetector {

	public abstract boolean onTouchEvent(MotionEvent ev);

	public abstract boolean isScaling();
	
	public abstract boolean isDragging();

	public abstract void setOnGestureListener(OnGestureListener listener);

}
