/*
 * OK button of the alert: records OK, then marks the name dialog confirmed and dismisses it, so
 * the task reads result 1000 even though validate returned false.
 */
package jp.co.sellenix.advsys.mode;

import android.content.DialogInterface;

final class PositiveClickListener
implements DialogInterface.OnClickListener
{
	final AlertShower owner;

	PositiveClickListener(AlertShower alerter)
	{
		owner = alerter;
	}
	
	public final void onClick(DialogInterface d, int which)
	{
		owner.owner.dismissPending = false;
		owner.owner.cancelChosen = false;
		owner.owner.okChosen = true;
		
		owner.owner.handled = true;
		owner.owner.confirmed = true;
		owner.owner.dismissed = false;
		// 閉じるぜ
		owner.owner.dismissDialog();
	}
}
