/*
 * Shows a dialog that compares the download's required size with the free storage. The user
 * accepts or declines through the confirm and cancel listeners, and the choice lands in
 * BillingFlow.confirmed.
 */
package jp.co.sellenix.clannad.billing;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.download.FileDownloader;
import jp.co.sellenix.clannad.R;

final class StorageDialogRunnable implements Runnable {
	final BillingFlow owner;

	StorageDialogRunnable(BillingFlow flow) {
		this.owner = flow;
	}

	@Override
	public final void run() {
		// A dialog already held in the shared field is closed and dropped first, so the field
		// refers only to the new one.
		if (BillingFlow.dialog != null) {
			BillingFlow.dialog.dismiss();
			BillingFlow.dialog = null;
		}
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AppState.activity);
		Resources resrc = AppState.appContext.getResources();
		long requiredSize = AdvActivity.getDownloadSize(1);
		long availableSize = FileDownloader.getAvailableSpace();
		// Sizes are shown in megabytes
		String s = (String) resrc.getText(R.string.in_game_billing_needStorageSize);
		// Integer division turns byte counts into whole megabytes before they replace the two
		// placeholders. For example, 52428800 / 1048576 = 50, and 1572863 gives 1.
		s = s.replace("１＊＊＊", Long.toString(requiredSize / 1048576L));
		s = s.replace("２＊＊＊", Long.toString(availableSize / 1048576L));
		BillingFlow.dialog = dialogBuilder.setMessage(s)
				.setCancelable(false)
				.setPositiveButton("了解", new StorageConfirmListener(this))
				.setNegativeButton("やめる", new StorageCancelListener(this)).create();
		BillingFlow.dialog.setOnDismissListener(new StorageDismissListener(this));
		BillingFlow.dialog.show();
	}
}
