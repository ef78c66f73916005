/*
 * When the dialog is dismissed, it resets the owner activity's dialog field to null and sets
 * listenersAttached to false.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class SaveDialogDismissListener implements DialogInterface.OnDismissListener {
    final DirectoryDialogs owner;

    /**
     * コンストラクタ。
     */
    SaveDialogDismissListener(final DirectoryDialogs owner_) {
		owner = owner_;
	}

	@Override
    public final void onDismiss(DialogInterface dialog) {
    	owner.activity.dialog = null;
    	owner.activity.listenersAttached = false;
    }
}
