/*
 * Handles the save dialog's "はい" button by calling onConfirmAccepted on the owning
 * BacklogNormalTask; the close is reported separately on dismiss.
 */
package jp.co.sellenix.advsys.backlog3;

import android.content.DialogInterface;

final class SavePositiveListener implements android.content.DialogInterface.OnClickListener {
    
final SaveConfirmTask owner;
    
    SavePositiveListener(SaveConfirmTask confirmTask)
    {
        owner = confirmTask;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		BacklogNormalTask.onConfirmAccepted(owner.owner);
	}
}
