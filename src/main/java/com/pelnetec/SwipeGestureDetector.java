/*
 * Turns fling gestures into left or right swipe callbacks for a GestureDetector. onFling ignores
 * flings that drift too far vertically, then reports a swipe when both the horizontal distance and
 * the horizontal speed pass their thresholds.
 */
package com.pelnetec;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
	private static final int SWIPE_MIN_DISTANCE = 50;
	private static final int SWIPE_MAX_OFF_PATH = 200;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	public static final int SWIPE_LEFT = 0;
	public static final int SWIPE_RIGHT = 1;
	private SwipeListener listener;

	public SwipeGestureDetector(SwipeListener listener) {
		this.listener = listener;
	}

	public interface SwipeListener {
		public void onSwipeGesture(int gesture);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			// Example: a fling from (300,100) to (200,150) moves 50 vertically, which is within
			// 200, and 100 leftward, which is over 50, so it reports SWIPE_LEFT if |velocityX|
			// exceeds 200.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
				return false;
			}
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				if (listener != null) {
					listener.onSwipeGesture(SWIPE_LEFT);
				}
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				if (listener != null) {
					listener.onSwipeGesture(SWIPE_RIGHT);
				}
			}
		} catch (Exception e) {
		}
		// Returns false even after reporting a swipe, so the event is never marked as consumed.
		return false;
	}

}
