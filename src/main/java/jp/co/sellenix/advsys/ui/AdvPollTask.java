package jp.co.sellenix.advsys.ui;

import jp.co.sellenix.androidlib.AppState;

/**
 * Advコア定期ポーリング用タスク。
 */
final class AdvPollTask implements Runnable {
	final AdvActivity activity;

	/**
	 * コンストラクタ。
	 */
	AdvPollTask(AdvActivity activity) {
		this.activity = activity;
	}


	/**
	 * 設定されたタスクを定期的に処理。<br>
	 * AdvActivityの停止フラグが立つまで繰り返す。
	 */
	@Override
	public final void run() {
		// With no pendingAction the task ends at once.
		if (activity.pendingAction == null) {
			// 何もしない。
			return;
		}

		// Posts pendingAction to the message handler about every 250 ms. Only busy ends the
		// loop; an interrupt is only logged.
		while (!activity.busy) {
			AppState.messageHandler.post(activity.pendingAction);
			Thread.yield();
			try {
				Thread.sleep(250);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
