/*
 * Main-thread task that calls the activity's onNotLicensed hook.
 */
package jp.co.sellenix.androidlib.license;

final class NotLicensedTask implements Runnable {
	final CheckerThread thread;

	NotLicensedTask(CheckerThread thread) {
		this.thread = thread;
	}

	public final void run() {
		thread.activity.onNotLicensed();
	}
}
