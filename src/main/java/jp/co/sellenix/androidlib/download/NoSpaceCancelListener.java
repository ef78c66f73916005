/*
 * Handles cancel of the no-space dialog the same way as its back button. It sets the step,
 * releases the worker, then dismisses the dialog and clears the field.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

final class NoSpaceCancelListener
  implements DialogInterface.OnCancelListener
{
		final NoSpaceDialog owner;
		NoSpaceCancelListener(NoSpaceDialog owner) {
			this.owner = owner;
		}
  public final void onCancel(DialogInterface dialog)
  {
    FileDownloader2 downloader = owner.owner;
    downloader.step = 4;
    // For example, hasData true gives step 1, and false leaves 4.
    if (owner.owner.hasData) {
      downloader = owner.owner;
      downloader.step = 1;
    }
    downloader = owner.owner;
    downloader.stopWaiting();
    owner.owner.dialog.dismiss();
    owner.owner.dialog = null;
  }
}
