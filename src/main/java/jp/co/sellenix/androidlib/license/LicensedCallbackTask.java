/*
 * Main-thread replay of onLicensed after a deferred onCreate, then releases the kept Bundle.
 */
package jp.co.sellenix.androidlib.license;

final class LicensedCallbackTask implements Runnable {
	final CheckerThread thread;

	LicensedCallbackTask(CheckerThread thread) {
		this.thread = thread;
	}

	public final void run() {
		// 直後の呼び出し通知
		thread.activity.onLicensed();
		thread.activity.savedState = null;
	}
}
