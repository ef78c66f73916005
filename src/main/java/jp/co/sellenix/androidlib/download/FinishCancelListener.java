/*
 * Turns a cancel of the finish dialog into a dismiss, so FinishDismissListener decides whether to
 * release the worker and finish.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

final class FinishCancelListener implements android.content.DialogInterface.OnCancelListener {
	final FinishDialog owner;
	
	FinishCancelListener(FinishDialog owner) {
		this.owner = owner;
	}
	
	public final void onCancel(DialogInterface dialog)
	{
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
