/*
 * On dismissal, it clears both the dialog reference and the listenersAttached flag on the owner's
 * activity.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class LoadDialogDismissListener implements DialogInterface.OnDismissListener {
    final DirectoryDialogs owner;

    LoadDialogDismissListener(final DirectoryDialogs owner_) {
		owner = owner_;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		owner.activity.dialog = null;
    	owner.activity.listenersAttached = false;
    }
}
