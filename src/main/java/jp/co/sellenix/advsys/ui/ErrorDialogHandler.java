/*
 * Receives a check result and shows a notice dialog that matches it. OK shows a plain message. NG
 * also attaches cancel and dismiss listeners, so closing that dialog re-enables the coroutine
 * manager and resumes resources. The most recently shown dialog is kept in the dialog field.
 */
package jp.co.sellenix.advsys.ui;

import android.app.AlertDialog;

import jp.co.sellenix.androidlib.ResourceIds;
import jp.co.sellenix.androidlib.util.checksum.CheckState;
import jp.co.sellenix.androidlib.util.checksum.ResultListener;

final class ErrorDialogHandler implements ResultListener {
	ErrorDialogHandler(final AdvActivity activity) {
		super();

		this.activity = activity;
		dialog = null;
	}
	
	@Override
	public final void onResult(CheckState result) {
		// Results other than OK and NG fall to default, show nothing and leave the dialog field as
		// it was.
		switch (result) {
		case OK:
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(activity.getText(ResourceIds.noticeTitle)
					.toString());
			builder.setMessage(
					activity.getText(ResourceIds.checkOkMessage)
							.toString());
			builder.setCancelable(true);
			// A null listener means the OK button only closes the dialog.
			builder.setPositiveButton("OK",
					null);
			dialog = builder.create();
			dialog.show();
			break;

		case NG:
			builder = new AlertDialog.Builder(activity);
			builder.setTitle(activity.getText(ResourceIds.noticeTitle)
					.toString());
			builder.setMessage(
					activity.getText(ResourceIds.checkNgMessage)
							.toString());
			builder.setCancelable(true);
			builder.setPositiveButton("OK",
					null).setOnCancelListener(
							new ErrorCancelListener(this));
			dialog = builder.create();
			// Both the OK button and a cancel end in a dismiss, so this one listener covers every
			// way the NG dialog closes.
			dialog.setOnDismissListener(new ErrorDismissListener(this));
			dialog.show();
			break;

		default:
			break;
		}
	}
	
	final AdvActivity activity;
	AlertDialog dialog;
}
