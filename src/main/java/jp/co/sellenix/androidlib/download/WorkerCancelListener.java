/*
 * When the worker's dialog is cancelled, this calls the task's dismissDialog() and then sets the
 * task's cancelled flag.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

final class WorkerCancelListener implements DialogInterface.OnCancelListener {
	
	
         final DownloadTask owner;
		WorkerCancelListener(DownloadTask owner) {
			this.owner = owner;
          }

public void onCancel(DialogInterface dialog)
{
	owner.dismissDialog();
	owner.cancelled = true;
}
}
