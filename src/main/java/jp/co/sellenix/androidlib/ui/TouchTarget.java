/*
 * Base for touch controls that share one static activeTarget slot, guarded by a static lock, so at
 * most one instance owns input at a time. handleTouch forwards events to onTouch only when the
 * slot is empty or held by this instance. Subclasses claim and release the slot through setActive.
 */
package jp.co.sellenix.androidlib.ui;

import jp.co.sellenix.androidlib.touch.TouchEvent;

/**
 * UI要素のスーパークラスです。
 * 排他的な状態を管理します。
 *
 */
public abstract class TouchTarget {

	////////////////////////////////////////////////////////////////////////
	//
	// タッチ可能リスト
	//
	////////////////////////////////////////////////////////////////////////

	private static Object lock = new Object();

	private static TouchTarget activeTarget = null;

	/**
	 * 何か稼働中のTouchTargetがあるかどうか調べます。
	 *
	 * @return	何か稼動中のTouchTargetがある場合はtrueを返します
	 */
	public static boolean isAnyActive() {
		synchronized (lock) {
			return (activeTarget != null);
		}
	}


	////////////////////////////////////////////////////////////////////////
	//
	// タッチ可能
	//
	////////////////////////////////////////////////////////////////////////

	/**
	 * 活性状態として設定します
	 *
	 * @param active  trueの場合、アクティブ設定をします。現在の人以外がアクティブにしようとした場合はfalseで失敗を返します
	 * @return   falseの場合、他の人がすでにアクティブ状態にあります。
	 */
	protected final boolean setActive(boolean active) {
		boolean result = true;
		// Java monitors are reentrant, so the nested isAnyActive and isCurrent calls can take the
		// same lock again.
		synchronized (lock) {
			if (active) {
				if (isAnyActive() && !isCurrent()) {
					result = false;
				}
				else {
					activeTarget = this;
				}
			}
			else {
				// Releasing clears the slot only when this instance holds it; otherwise nothing
				// changes and true is still returned.
				if (isCurrent()) {
					activeTarget = null;
				}
			}
		}
		return result;
	}


	/**
	 * タッチイベントが通達されたときに呼び出されます。
	 *
	 * @param e タッチイベント
	 */
	protected abstract void onTouch(TouchEvent e);

	/**
	 * 現在別の誰かがアクティブ状態でないかチェックしてから適切なコールバックを実行します。
	 *
	 * @param e タッチイベント
	 */
	public final void handleTouch(TouchEvent e) {
		if (!isAnyActive() || isCurrent())
			onTouch(e);
	}

	/**
	 * 現在アクティブ状態であるかどうか調べます。
	 *
	 * @return 自身がアクティブ状態であればtrueを返します
	 */
	public final boolean isCurrent() {
		synchronized (lock) {
			if (activeTarget != null) {
				// Compares via equals, which is identity unless a subclass overrides it.
				return activeTarget.equals(this);
			}
			return false;
		}
	}

	/**
	 * 操作権を取得できるかどうか調べます
	 *
	 * @return 誰もアクティブ状態でなければtrueを返します
	 */
	public final boolean canActivate() {
		synchronized (lock) {
			return (!isAnyActive() && !isCurrent());
		}
	}


	/**
	 * 状態を強制的に解除します
	 */
	public final void deactivate() {
		setActive(false);
	}
}
