/*
 * Main-thread task that calls the static onPendingIntent hook, then drops the kept intent.
 */
package jp.co.sellenix.androidlib.license;

final class IntentCallbackTask implements Runnable {
	final CheckerThread thread;

	IntentCallbackTask(CheckerThread thread) {
		this.thread = thread;
	}

	public final void run() {
		// 割り込み直後通知を呼ぶ
		CheckerActivity.onPendingIntent();
		thread.activity.pendingIntent = null;
	}
}
