/*
 * Creates the checker's progress spinner on the main thread for CheckerThread.
 */
package jp.co.sellenix.androidlib.license;

final class ShowProgressTask implements Runnable {
	final CheckerThread thread;

	ShowProgressTask(CheckerThread thread) {
		this.thread = thread;
	}

	public final void run() {
		thread.activity.checker.showProgress();
	}
}
