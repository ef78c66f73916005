/*
 * Click handler for the 閉じる (close) button of the server message dialog; it does nothing, and
 * RetryDismissListener acts when the dialog closes.
 */
package jp.co.sellenix.androidlib.license;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
	final LicenseChecker2	checker;

	NoOpClickListener(final LicenseChecker2 checker) {
		this.checker = checker;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
	}
}
