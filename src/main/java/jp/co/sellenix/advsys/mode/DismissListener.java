/*
 * Dismiss handler for the AlertShower alert; it writes the final choice into the owning name
 * dialog and leaves dismissPending false.
 */
package jp.co.sellenix.advsys.mode;

import android.content.DialogInterface;

final class DismissListener
implements DialogInterface.OnDismissListener
{
	final AlertShower owner;

	DismissListener(AlertShower alerter)
	{
		owner = alerter;
	}
	public final void onDismiss(DialogInterface dia)
	{
		// OKもしくはキャンセルが選択されなかったらキャンセル扱いとする
		if(owner.owner.dismissPending)
		{
			owner.owner.cancelChosen = true;
			owner.owner.okChosen = false;
		}
		owner.owner.dismissPending = false;
	}
}
