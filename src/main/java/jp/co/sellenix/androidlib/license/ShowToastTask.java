/*
 * Shows debugLog as a long toast when it is not empty, then hides the spinner while holding the
 * activity's lock.
 */
package jp.co.sellenix.androidlib.license;

import android.widget.Toast;

final class ShowToastTask implements Runnable {
	final CheckerThread thread;

	ShowToastTask(CheckerThread thread) {
		this.thread = thread;
	}

	public final void run() {
		if (!"".equals(thread.activity.checker.debugLog)){
			Toast.makeText(thread.activity.context, thread.activity.checker.debugLog, Toast.LENGTH_LONG).show();
		}
		synchronized(thread.activity.lock){
			thread.activity.checker.hideProgress();
		}
	}
}
