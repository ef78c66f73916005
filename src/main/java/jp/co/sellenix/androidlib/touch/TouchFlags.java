/*
 * Holds one-shot gesture results (tap, long press, drag, flick) plus scroll velocities; reset
 * clears them all.
 */
package jp.co.sellenix.androidlib.touch;

/**
 * スマートフォン汎用タッチイベント。一時的なイベント状態を集約します
 *
 */
public final class TouchFlags {

	/** タッチされた */
	public boolean tapped = false;

	/** 長押しされた */
	public boolean longPressed = false;

	/** ドラッグされた */
	public boolean dragged = false;

	/** フリックされた */
	public boolean flicked = false;

	/** 縦スクロールスピード */
	public float velocityY;

	/** 横スクロールスピード */
	public float velocityX;

	/**
	 * TouchFlags構造体を初期化します。
	 */
	public TouchFlags() {
		reset();
	}

	/**
	 * リセットします。
	 */
	public final void reset() {
		tapped = false;
		longPressed = false;
		dragged = false;
		flicked = false;
		velocityX = velocityY = 0.0f;
	}

	/**
	 * 何らかのイベントフラグが立っているかどうか調べます。
	 *
	 * @return	 何かのイベントフラグが立っていたらtrueを返します
	 */
	public final boolean isAnyFlagSet() {
		// Velocities are not consulted, so a nonzero velocity alone still returns false.
		if (tapped || longPressed || dragged || flicked)
			return true;

		return false;
	}
}
