package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

final class ConfirmCancelListener
  implements DialogInterface.OnCancelListener
{
		final ConfirmDownloadDialog owner;
		ConfirmCancelListener(ConfirmDownloadDialog owner) {
			this.owner = owner;
		}
  public final void onCancel(DialogInterface dialog)
  {
    FileDownloader2 downloader = owner.owner;
    downloader.step = 4;
    // Same steps as ConfirmNoListener. Step is 4, or 1 when hasData is set, and then the worker is
    // released.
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
