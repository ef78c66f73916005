/*
 * Handles the load dialog's "いいえ" button and does nothing; the dismiss listener reports the close
 * afterwards.
 */
package jp.co.sellenix.advsys.backlog3;

import android.content.DialogInterface;

final class LoadNegativeListener implements android.content.DialogInterface.OnClickListener {
	
final SaveConfirmTask owner;
	
	LoadNegativeListener(SaveConfirmTask confirmTask)
    {
        owner = confirmTask;
    }
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
