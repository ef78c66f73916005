/*
 * Click handler for the 開始 (start) button: setting state2 to 4 makes the next check() request the
 * login page, and makes onDismiss leave the flow running.
 */
package jp.co.sellenix.androidlib.license;

import android.content.DialogInterface;

final class StartClickListener implements DialogInterface.OnClickListener {
	final LicenseChecker2	checker;

	StartClickListener(final LicenseChecker2 checker) {
		this.checker = checker;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// 開始ボタン押下
		LicenseChecker2.state2 = 4;
	}
}
