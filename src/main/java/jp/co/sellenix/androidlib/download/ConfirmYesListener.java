/*
 * Accepts the confirmation: sets step 11, releases the worker, records the current file as the
 * download file and requests the files.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

import jp.co.sellenix.advsys.ui.AdvActivity;

final class ConfirmYesListener
  implements DialogInterface.OnClickListener
{
		final ConfirmDownloadDialog owner;
		ConfirmYesListener(ConfirmDownloadDialog owner) {
			this.owner = owner;
		}
  public final void onClick(DialogInterface dialog, int which)
  {
    FileDownloader2 downloader = this.owner.owner;
    // The step is set before stopWaiting(), so the released worker reads 11.
    downloader.step = 11;
    downloader = this.owner.owner;
    downloader.stopWaiting();
    // Runs after stopWaiting(), so the settings are applied once the worker goes on.
    AdvActivity.setDownloadFile(AdvActivity.getCurrentFileName());
    owner.owner.manager.requestFiles();
  }
}
