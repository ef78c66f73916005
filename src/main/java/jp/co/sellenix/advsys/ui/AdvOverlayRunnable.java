/*
 * Posts the owning overlay's task to AppState.messageHandler about every 150 ms until
 * stopRequested is set, and returns at once if there is no task.
 */
package jp.co.sellenix.advsys.ui;

import jp.co.sellenix.androidlib.AppState;

final class AdvOverlayRunnable implements Runnable {
	final AdvOverlay owner;
	/**
	 * コンストラクタ。
	 */
	AdvOverlayRunnable(final AdvOverlay owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.task == null) {
			return;
		}

		while (!owner.stopRequested) {
			AppState.messageHandler.post(owner.task);
			Thread.yield();
			try {
				Thread.sleep(150);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
	}
}
