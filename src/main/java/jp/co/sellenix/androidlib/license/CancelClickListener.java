/*
 * Click handler for the 中止 (cancel) button of the start dialog: it sets the shared state2 to 2, so
 * isAuthorized stays false, and state to 30.
 */
package jp.co.sellenix.androidlib.license;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final LicenseChecker2	checker;

	CancelClickListener(final LicenseChecker2 checker) {
		this.checker = checker;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// 中止ボタン押下
		LicenseChecker2.state2 = 2;
		checker.state = 30;
	}
}
