/*
 * Reports the load confirmation dialog's close to the owning BacklogNormalTask, whether it closed
 * through a button or a cancel.
 */
package jp.co.sellenix.advsys.backlog3;

import android.content.DialogInterface;

final class LoadDismissListener implements android.content.DialogInterface.OnDismissListener {
	
final SaveConfirmTask owner;
	
	LoadDismissListener(SaveConfirmTask confirmTask)
    {
        owner = confirmTask;
    }
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		BacklogNormalTask.onConfirmClosed(owner.owner);
    }
}
