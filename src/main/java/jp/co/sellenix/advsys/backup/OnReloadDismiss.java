package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

final class OnReloadDismiss implements DialogInterface.OnDismissListener {
	final BackupDialog runner;

	OnReloadDismiss(BackupDialog runner) {
		this.runner = runner;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// Runs on any dismissal, not only a button press, and passes the runner's task to
		// BackupTask.releaseWait.
		BackupTask.releaseWait(runner.task);
	}
}
