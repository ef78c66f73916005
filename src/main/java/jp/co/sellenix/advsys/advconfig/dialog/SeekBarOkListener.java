/*
 * OK button listener for SeekBarDialog: passes the static title and the seekbar's current progress
 * to the dialog's owner, and does nothing when no owner is set.
 */
package jp.co.sellenix.advsys.advconfig.dialog;

import android.content.DialogInterface;

public final class SeekBarOkListener implements DialogInterface.OnClickListener {

	final SeekBarDialog dialog;

	public SeekBarOkListener(SeekBarDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * OKクリック時、タイトル及び位置をオーナーへ通知
	 */
	public final void onClick(DialogInterface dialog, int which) {
		if (this.dialog.owner != null) {
			this.dialog.owner.onItemSelected(SeekBarDialog.title,
					this.dialog.seekBar.getProgress());
		}
	}

}
