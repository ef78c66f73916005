/*
 * Main-thread replay of onResumeAllowed for a deferred resume.
 */
package jp.co.sellenix.androidlib.license;

final class ResumeCallbackTask implements Runnable {
	final CheckerThread thread;

	ResumeCallbackTask(CheckerThread thread) {
		this.thread = thread;
	}

	public final void run() {
		thread.activity.onResumeAllowed();
	}
}
