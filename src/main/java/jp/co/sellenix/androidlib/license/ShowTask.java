/*
 * Main-thread replay of onStartAllowed for a start the check deferred.
 */
package jp.co.sellenix.androidlib.license;

final class ShowTask implements Runnable {
	final CheckerThread thread;

	ShowTask(CheckerThread thread) {
		this.thread = thread;
	}

	public final void run() {
		// 使用許可通知を呼び出し
		thread.activity.onStartAllowed();
	}
}
