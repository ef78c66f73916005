/*
 * Receives GestureDetector callbacks and writes a short Japanese debug message for each one. Each
 * callback then returns a fixed result. TouchGestureHandler calls these methods through super
 * before doing its own handling.
 */
package jp.co.sellenix.androidlib.input;

import android.view.GestureDetector;
import android.view.MotionEvent;

import jp.co.sellenix.androidlib.util.TaggedLog;

public class GestureLogListener implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, GestureSink {
	private TaggedLog logger = null;
	
	/**
	 * Writes only when a logger is set; with the null default, every callback runs silently.
	 */
	private void log(String message) {
		if (logger != null) {
			logger.debug(message);
		}
	}
	
	public boolean onUp(MotionEvent e) {
		log("onUp検出");
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		log("onDoubleTap検出");
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		log("onDoubleTapEvent検出");
		return false;
	}

	/**
	 * Returning true marks the down event as consumed, which a View needs in order to keep
	 * receiving the rest of the gesture.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		log("onDown検出");
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		log("onFling検出  x=" + velocityX + ", y=" + velocityY);
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		log("onLongPress検出(設定あり)");
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		log("onScroll検出 start(" + e1.getRawX() + "," + e1.getRawY() + ")  (distanceX, distanceY) = (" + distanceX + ", " + distanceY + ")");
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		log("onShowPress検出");
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		log("onSingleTapConfirmed検出");
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		log("onSingleTapUp検出");
		return true;
	}
}
