/*
 * Singleton that routes raw MotionEvents to a TouchGestureHandler and a GestureDetector, and gives
 * callers a polled TouchEvent snapshot. init must run first; until then dispatchTouch returns true
 * without doing anything and pollState returns false. Each pollState refills the same TouchEvent
 * object that getState returns.
 */
package jp.co.sellenix.androidlib.input;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.touch.TouchEvent;
import jp.co.sellenix.androidlib.util.Logger;

public final class TouchManager  {

	static private TouchManager instance = new TouchManager();

	private GestureDetector detector = null;
	private EdgeDetector edgeDetector = null;
	private TouchGestureHandler gestureHandler = null;
	
	public TouchPoint touchPoint = new TouchPoint(this);
		
	private TouchEvent state = null;

	static public final TouchManager getInstance() {
		return instance;
	}
	
	private TouchManager() {
	}
	
	public final void init(Context context) {
		gestureHandler = new TouchGestureHandler(this, AppState.displayMetrics);
		detector = new GestureDetector(context, gestureHandler);
		// With long press off, holding still fires no onLongPress; long holds are detected instead
		// by fillSnapshot's poll count.
		detector.setIsLongpressEnabled(false);
		edgeDetector = new EdgeDetector(context, gestureHandler);
		
		// 状態テーブルの用意をする
		state = new TouchEvent(AppState.displayMetrics.xdpi, AppState.displayMetrics.ydpi);
		
		if (AppState.debugMode) {
			Logger.info("== DPI ==");
			Logger.info("X DPI = " + AppState.displayMetrics.xdpi);
			Logger.info("Y DPI = " + AppState.displayMetrics.ydpi);
		}
	}	

	/** タッチを通知する関数. 
	 * @param e 入力データ
	 * @return ジェスチャ検出の結果（検出器がなければ true） */
	public final boolean dispatchTouch(MotionEvent e) {
		boolean ret = true;
		
		// まずジェスチャーハンドラへ原始データを流す
		if (gestureHandler != null) {
			// The handler sees every event first, since onUp is reached only through
			// dispatchAction.
			gestureHandler.dispatchAction(e);
		}
		
		if (detector != null) {
			ret = detector.onTouchEvent(e);
		}
		return ret;
	}
	
	/** 状態のテーブルを返す関数.
	 * @return 状態を詰めたテーブルオブジェクト
	 */
	public final TouchEvent getState() {
		return state;
	}
	
	/** タッチ情報を初期化. */
	public final synchronized void resetState() {
		if (gestureHandler != null) {
			gestureHandler.reset();
		}
		
		if (state != null) {
			state.reset();
		}
	}
	
	/**
	 * 状態を取り込む.
	 *
	 * @return ハンドラがなければ false, それ以外はハンドラの結果
	 */
	public final synchronized boolean pollState() {
		if (gestureHandler == null) {
			 return false;
		}
		// pollState and resetState share the manager's lock, so a snapshot and a reset never
		// interleave.
		return gestureHandler.fillSnapshot(state);
	}
}
