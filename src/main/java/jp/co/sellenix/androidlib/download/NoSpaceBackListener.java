package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

final class NoSpaceBackListener
  implements DialogInterface.OnClickListener
{
		final NoSpaceDialog owner;
		NoSpaceBackListener(NoSpaceDialog owner) {
			this.owner = owner;
		}
  public final void onClick(DialogInterface dialog, int which)
  {
    FileDownloader2 downloader = owner.owner;
    downloader.step = 4;
    // Step defaults to 4, and hasData changes it to 1. stopWaiting() runs before the dialog is dismissed
    // and the field is cleared.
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
