package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

final class OnReloadDismiss implements DialogInterface.OnDismissListener {
	final ShowFailureRunnable runner;

	OnReloadDismiss(ShowFailureRunnable runner) {
		this.runner = runner;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// Runs on any dismissal, not only a button press, and passes the runner's task to
		// BackupTask.endWaiting.
		BackupTask.endWaiting(runner.owner);
	}
}
