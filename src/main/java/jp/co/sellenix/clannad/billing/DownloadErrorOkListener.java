/*
 * Button handler for the download-error dialog; posts empty message 99 through AppState, and the
 * dialog's dismiss listener then clears the busy state.
 */
package jp.co.sellenix.clannad.billing;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.AppState;

final class DownloadErrorOkListener implements DialogInterface.OnClickListener {
	final DownloadErrorDialogRunnable owner;
	
	DownloadErrorOkListener(DownloadErrorDialogRunnable owner) {this.owner = owner;}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AppState.postEmptyMessage(99);
	}
}
