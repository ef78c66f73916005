/*
 * Runs when the server message dialog closes. It sets state2 to 1, so isAuthorized becomes true
 * and the next check() sets state 50, then opens the checker's url in a browser if it is
 * non-empty.
 */
package jp.co.sellenix.androidlib.license;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class RetryDismissListener implements DialogInterface.OnDismissListener {
	final LicenseChecker2	checker;

	RetryDismissListener(final LicenseChecker2 checker) {
		this.checker = checker;
	}

	@Override
	public final void onDismiss(final DialogInterface arg0) {
		LicenseChecker2.state2 = 1;
		if (checker.url != null && !"".equals(checker.url)) {
			Uri uri = Uri.parse(checker.url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			checker.context.startActivity(intent);
		}
	}
}
