/*
 * Turns GestureDetector callbacks into a TouchEvent that builds up between polls, and converts it
 * into render coordinates on demand. Down, scroll, up, single-tap and fling callbacks write the
 * press, scroll data, a tap point and direction flags into the private state.
 * TouchManager.pollState calls fillSnapshot, which copies that state into the caller's TouchEvent,
 * scaled by the viewport's RenderInfo, and clears the one-shot tap and flick data. Up events have
 * no GestureDetector callback, so dispatchAction must see every raw event for onUp to end the
 * press.
 */
package jp.co.sellenix.androidlib.input;

import android.util.DisplayMetrics;
import android.view.MotionEvent;

import java.util.Objects;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.RenderInfo;
import jp.co.sellenix.androidlib.touch.ScrollTracker;
import jp.co.sellenix.androidlib.touch.TouchEvent;
import jp.co.sellenix.androidlib.touch.TouchFlags;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * ジェスチャ検出の結果をタッチ状態へ取り込むリスナー.
 */
public final class TouchGestureHandler extends
		GestureLogListener {
	private TouchManager manager = null;

	/** タップ情報プール. */
	public TouchPoint[] tapPool = new TouchPoint[64];
	/** スクロール情報プール. */
	public TouchPoint[] scrollPool = new TouchPoint[64];

	/** タッチ状態. */
	boolean pressed = false, moved = false;
	/** スクロール用の量. */
	float offsetX = 0.0f, offsetY = 0.0f;
	/** ディスプレイの仕様情報. */
	DisplayMetrics metrics = null;
	/** 連続してスクロール量が閾値を超えた回数. */
	int overflowCount = 0;
	/** ジェスチャから集めたタッチ状態. */
	TouchEvent state = null;
	
	/**
	 * コンストラクタ.
	 *
	 * @param m 所有するタッチ管理
	 * @param displayMetrics ディスプレイのスケール
	 */
	public TouchGestureHandler(TouchManager m, DisplayMetrics displayMetrics) {
		super();
		manager = m;
		metrics = displayMetrics;
		state = new TouchEvent(metrics.xdpi, metrics.ydpi);
		
		// Preallocates 64 points in each pool; requireNonNull fails on the first iteration when no
		// manager was given.
		for (int i = 0; i < 64; i++) {
			tapPool[i] = new TouchPoint(Objects.requireNonNull(manager));
			scrollPool[i] = new TouchPoint(Objects.requireNonNull(manager));
		}
	}
	
	/** 状態をリセットする. */
	public final void reset() {
		overflowCount = 0;
		state.reset();
	}
	
	/** 指を放した通知. */
	@Override
	public final boolean onUp(MotionEvent e) {
		super.onUp(e);
		// Clearing the tracker together with the press keeps scroll data from one gesture out of
		// the next.
		state.pressed = false;
		// 指を放したらスクロール処理を終了する
		state.tracker.reset();

		return true;
	}
	
	/**
	 * 集めた状態を描画座標系に変換して渡し，内部の一時的な入力をリセットする.
	 *
	 * @param out 書き込み先
	 * @return 常に true
	 */
	public final boolean fillSnapshot(TouchEvent out) {
		RenderInfo info = AppState.viewport.getRenderInfo();
		
		out.reset();

		out.pressed = state.pressed;
		
		// 押下が長く続いていたらタップとしては扱わない
		if (state.pointerCount >= 10) {
			state.point.reset();
		}
		
		TouchFlags fo = out.flags;
		TouchFlags fs = state.flags;
		
		float ds = info.scale;
		if (ds <= 0) {
			ds = 1.0f; // 0除算を避ける
		}
		fo.tapped = fs.tapped;
		fo.longPressed = fs.longPressed;
		fo.dragged = fs.dragged;
		fo.flicked = fs.flicked;
		// Velocities stay in the state's raw pixels per second and are only divided by the render
		// scale here; a scale of 2 turns 1000 into 500.
		fo.velocityX = fs.velocityX / ds;
		fo.velocityY = fs.velocityY / ds;
		
		// フリックがあった場合は押下状態を切る
		if (state.flags.isAnyFlagSet()) {
			overflowCount = 0;
			out.pressed = false;
		}

		// Totals within ±20 on both axes count as holding still. Each such poll while pressed
		// increments pointerCount, and once it reaches 10 a pending tap is dropped instead of
		// reported. The tracker is passed on only while out is still pressed.
		if (state.tracker.totalX <= 20.0f
				&& state.tracker.totalX >= -20.0f
				&& state.tracker.totalY <= 20.0f
				&& state.tracker.totalY >= -20.0f) {
			overflowCount = 0;
			if (state.pressed) {
				state.pointerCount++;
			} else {
				state.pointerCount = 0;
			}
			if (out.pressed) {
				ScrollTracker st = state.tracker;
				out.tracker.copyScaledFrom(st, info.scale, info.offsetX, info.offsetY);
			}
		} else {
			// Larger movement counts consecutive overflowing polls, saturating at
			// Integer.MAX_VALUE instead of wrapping, and always passes the scaled tracker on.
			if (overflowCount < Integer.MAX_VALUE) {
				overflowCount++;
			}
			state.pointerCount = 0;
			
			ScrollTracker st = state.tracker;
			out.tracker.copyScaledFrom(st, info.scale, info.offsetX, info.offsetY);
		}
		out.pointerCount = state.pointerCount;
		
		// タップ入力あり
		if (state.point.touched && (state.pointerCount < 10)) {
			out.point.touched = true;
			// Raw screen coordinates become render coordinates: raw x 500 with offsetX 20 and
			// scale 2 gives (500 − 20) / 2 = 240.
			out.point.x = (state.point.x - info.offsetX) / ds;
			out.point.y = (state.point.y - info.offsetY) / ds;
			out.pressed = false;
			state.pointerCount = 0;
		} else {
			out.point.reset();
		}
		
		// Tap point and flags are one-shot: clearing them here means each tap or flick appears in
		// exactly one poll.
		state.point.reset();
		state.flags.reset();
		return true;
	}

	public final void dispatchAction(MotionEvent e) {
		// Only ACTION_UP needs handling, because GestureDetector's listeners have no up callback;
		// every other action falls through and returns.
		switch (e.getAction()) {
			case MotionEvent.ACTION_MOVE:
				return;
			case MotionEvent.ACTION_UP:
				onUp(e);
				return;		
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
			default:
				return;
			}
	}

	/** ダブルタップ通知. 
	 * @param e 指の座標データ
	 * @return 処理したか? */
	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		super.onDoubleTap(e);
		
		// Records kind 2 in the first pool slot only and leaves the polled state untouched.
		TouchPoint tp = tapPool[0];
		tp.kind = 2;
		tp.rawX = e.getRawX();
		tp.rawY = e.getRawY();
		
		return true; // ここで消費する
	}

	/** 押下.
	 * @param e 指の座標データ. 
	 * @return 処理したか? */
	@Override
	public final boolean onDown(MotionEvent e) {
		super.onDown(e);
		// A new press restarts the still-hold count and anchors the tracker at the down position.
		state.pressed = true;
		state.pointerCount = 0;
		
		state.tracker.updateRaw(e);
		return true;
	}

	/** フリックゼスチャ.
	 * @param e1 最初の指の座標データ. 
	 * @param e2 最後の指の座標データ. 
	 * @return 処理したか? */
	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		super.onFling(e1, e2, velocityX, velocityY);

		// 速度ベクトルの角度を出す。Android画面ではy軸は下へ伸びている
		double sx = velocityX;
		double sy = velocityY;
		// atan2 gives the angle in −180..180 degrees; with y growing downward, 0 is right, 90
		// down, ±180 left and −90 up.
		double deg = Math.toDegrees(Math.atan2(sy, sx));
		
		this.state.tracker.reset();
		
		TouchFlags ff = state.flags;
		ff.reset();
		// The four ranges cover every angle, so one flag is set. The flags are reused as
		// directions, as the debug log shows: tapped up, longPressed down, dragged left, flicked
		// right. For example, velocity (0, −800) gives −90 degrees, so tapped.
		if (deg >= -45.0 && deg <= 45.0) {
			ff.flicked = true;
		} else if (deg > 45.0 && deg <= 135.0) {
			ff.longPressed = true;
		} else if ((deg > 135.0) || (deg < -135.0)) {
			ff.dragged = true;
		} else if (deg < -45.0 && deg >= -135.0) {
			ff.tapped = true;
		}
		
		if (ff.isAnyFlagSet()) {
			ff.velocityX = velocityX;
			ff.velocityY = velocityY;
		}
		
		// 速度を mm/s に換算する
		float px = velocityX / this.metrics.xdpi * 25.4f;
		float py = velocityY / this.metrics.ydpi * 25.4f;
		px = px * px;
		py = py * py;
		
		float vec = (float)Math.sqrt(px + py);
		if (vec < 150.0f) {
			ff.reset();
			
			if (AppState.debugMode) Logger.debug("フリッグキャンセル(最小フリックスピード=150.0mm/s, 今回=" + vec + "mm/s)");
		}
		
		if (AppState.debugMode) {
			Logger.debug("フリッグスピード(" + vec + "mm/s)");
			if (ff.tapped) Logger.debug("上フリック");
			if (ff.longPressed) Logger.debug("下フリック");
			if (ff.dragged) Logger.debug("左フリック");
			if (ff.flicked) Logger.debug("右フリック");
		}
		return true;
	}

	/** スクロール時の通知.
	 * @param e1 最初の指の座標データ.
	 * @param e2 最後の指の座標データ.
	 * @return 処理したか? */
	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		super.onScroll(e1, e2, distanceX, distanceY);

		ScrollTracker st = state.tracker;
		// distanceX and distanceY are GestureDetector's movement since the previous onScroll, not
		// since e1, so they are fed to the tracker step by step.
		st.updateRaw(e1);
		st.scroll(distanceX, distanceY);
				
		return true;
	}

	/** 押しっぱなし. */
	@Override
	public final void onShowPress(MotionEvent e) {
		super.onShowPress(e);
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		super.onSingleTapUp(e);
		
		TouchPoint tp = tapPool[0];
		tp.kind = 1;
		tp.rawX = e.getRawX();
		tp.rawY = e.getRawY();
		// タップ位置を状態へ記録する
		jp.co.sellenix.androidlib.touch.TouchPoint point = state.point;
		// Stores raw screen coordinates; fillSnapshot later subtracts the viewport offset and
		// divides by the scale.
		point.touched = true;
		point.x = e.getRawX();
		point.y = e.getRawY();
		
		return true; // ここで消費する
	}
}
