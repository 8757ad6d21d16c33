/*
 * Factory that always builds a CupcakeGestureDetector for the context and attaches the given
 * listener before returning it.
 */
package com.fenvitia.android.photoview;

import android.content.Context;

public final class VersionedGestureDetector {

	public static GestureDetector newInstance(Context context,
			OnGestureListener listener) {
		GestureDetector detector = new CupcakeGestureDetector(context);
		detector.setOnGestureListener(listener);
		return detector;
	}

}
