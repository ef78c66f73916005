/*
 * Handles cancel on the load confirmation dialog and does nothing; the dismiss listener reports
 * the close.
 */
package jp.co.sellenix.advsys.backlog3;

import android.content.DialogInterface;

final class LoadCancelListener implements android.content.DialogInterface.OnCancelListener {
	
final SaveConfirmTask owner;
	
	LoadCancelListener(SaveConfirmTask confirmTask)
    {
        owner = confirmTask;
    }
	
	@Override
	public final void onCancel(DialogInterface dialog) {
	}
}
