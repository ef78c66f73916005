/*
 * Key handler that decides when the back key closes the activity's current dialog, and consumes
 * the key only when it dismisses the dialog.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
	BackKeyListener(final AdvActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		// With no current dialog, or one that is not showing, the key is left unconsumed so normal
		// handling goes on.
		if ((activity.currentDialog == null) || (activity.currentDialog.isShowing() != true)) {
			return false;
		}

		boolean isConsumed = false;

		int action = event.getAction();
		if (action == KeyEvent.ACTION_UP) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// dialogState counts back releases: from 0, the first release only raises it to 1
				// and is not consumed, and the next release dismisses.
				if (activity.dialogState > 0) {
					activity.currentDialog.dismiss();
					AdvActivity.onDialogClosed(activity);
					isConsumed = true;
				} else {
					activity.dialogState++;
				}
			}
		} else if (action == KeyEvent.ACTION_DOWN) {
			// Alt plus back closes the dialog at once on key down and skips the release count.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && event.isAltPressed()) {
				activity.currentDialog.dismiss();
				AdvActivity.onDialogClosed(activity);
				isConsumed = true;
			}
		}

		return isConsumed;
	}
	
	final AdvActivity activity;
}
