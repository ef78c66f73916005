/*
 * Cancel button of the alert: records cancel as the choice and clears dismissPending, so the
 * dismiss that follows does not overwrite it.
 */
package jp.co.sellenix.advsys.mode;

import android.content.DialogInterface;

final class NegativeClickListener
implements DialogInterface.OnClickListener
{
	final AlertShower owner;

	NegativeClickListener(AlertShower alerter)
	{
		owner = alerter;
	}
	
	public final void onClick(DialogInterface d, int which)
	{
		owner.owner.dismissPending = false;
		owner.owner.cancelChosen = true;
		owner.owner.okChosen = false;
	}
}
