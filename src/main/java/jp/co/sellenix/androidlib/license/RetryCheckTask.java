/*
 * Runs one check on the main thread; when the state is -1, it clears busy itself so
 * CheckerThread's wait ends.
 */
package jp.co.sellenix.androidlib.license;

final class RetryCheckTask implements Runnable {
	final CheckerThread thread;

	RetryCheckTask(CheckerThread thread) {
		this.thread = thread;
	}

	public final void run() {
		// スレッドが止まっている場合は再チェックを行わない
		if (thread.activity.checker.getState() != -1) {
			thread.activity.checker.check();
		}
		else {
			thread.activity.checker.busy = false;
		}
	}
}
