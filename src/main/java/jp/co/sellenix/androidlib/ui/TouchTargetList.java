/*
 * Keeps registered targets in a synchronized list. On dispatch it pulls the current TouchEvent
 * from AppState.inputManager and passes it to every target in insertion order. After each target
 * handles the event, that target's activation is released unless the event is pressed while
 * point.touched is false.
 */
package jp.co.sellenix.androidlib.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.touch.ScrollTracker;
import jp.co.sellenix.androidlib.touch.TouchEvent;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * TouchTarget要素を登録するリストです。
 * 通知は内部の全要素に向かいます。
 *
 */
public final class TouchTargetList {

	private List targets = null;

	public TouchTargetList() {
		targets = Collections.synchronizedList(new ArrayList(16));
	}

	/**
	 * 全要素の状態を解除し、リストを空にします。
	 */
	public final void releaseAll() {
		// Iterating a synchronized list needs the list's own lock held across the loop.
		// Deactivating before clear leaves no removed target owning the static slot.
		synchronized(targets) {
			for (int i=0,ie=targets.size();i<ie;++i) {
				TouchTarget tt = (TouchTarget)targets.get(i);
				tt.deactivate();
			}
			targets.clear();
		}
	}

	/**
	 * リストに要素を追加します。
	 * マルチスレッドから追加されてもいいようにロックをかけます。
	 *
	 * @param target	追加する要素
	 */
	public final void add(TouchTarget target) {
		if (target != null) {
			synchronized(targets) {
				targets.add(target);
			}
		}
	}


	/**
	 * イベントを通知します。
	 */
	public final void dispatch() {
		TouchEvent e = AppState.inputManager.getState();
		ScrollTracker tracker = e.tracker;

		boolean debug = AppState.debugMode;

		boolean prevPress = e.point.touched;
		boolean currPress = e.pressed;
		synchronized (targets) {
			// 登録してあるすべてのコントロールの更新
			for (int i=0,ie=targets.size();i<ie;++i) {
				TouchTarget target = (TouchTarget)targets.get(i);
				target.handleTouch(e);
				if ((prevPress || !currPress)) {
					if (target.isCurrent()) {
						Logger.info("指が離されたはずなので、ui.clear()");
						target.deactivate();
					}
				}
			}
		}
	}

}
