/*
 * Runnable posted to the UI handler that builds and shows the non-cancelable OK/cancel alert with
 * the owner's pendingMessage.
 */
package jp.co.sellenix.advsys.mode;

import android.app.AlertDialog;

import jp.co.sellenix.androidlib.AppState;

final class AlertShower
implements Runnable
{
	final NameChangeDialog owner;

	AlertShower(NameChangeDialog dialog)
	{
		owner = dialog;
	}
	
	public final void run()
	{
		AlertDialog.Builder ib = new AlertDialog.Builder(AppState.activity);
		ib.setMessage(owner.pendingMessage);
		ib.setCancelable(false);
		ib.setPositiveButton("OK", new PositiveClickListener(this));
		ib.setNegativeButton("キャンセル", new NegativeClickListener(this));
		AlertDialog idia = ib.create();
		// A button's click handler runs before the dismiss listener, so any button choice is
		// already recorded when DismissListener checks dismissPending.
		idia.setOnDismissListener(new DismissListener(this));
		idia.show();
	}
}
