/*
 * Handles cancel of the interrupted-download dialog: it marks the download cancelled before
 * releasing the worker, then finishes the activity.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

final class InterruptedCancelListener
  implements DialogInterface.OnCancelListener
{
		final InterruptedDialog owner;
		InterruptedCancelListener(InterruptedDialog owner) {
			this.owner = owner;
		}
  public final void onCancel(DialogInterface dialog)
  {
    owner.owner.cancelled = true;
    owner.owner.stopWaiting();
    owner.owner.activity.finish();
  }
}
