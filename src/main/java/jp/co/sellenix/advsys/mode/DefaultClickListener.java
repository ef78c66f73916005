/*
 * Click handler that puts the names saved before editing back into the watchers and dismisses the
 * dialog as closed without OK, so getResult gives 1001.
 */
package jp.co.sellenix.advsys.mode;

import android.view.View;

final class DefaultClickListener
implements View.OnClickListener
{
	final NameChangeDialog owner;
	
	DefaultClickListener(NameChangeDialog dialog)
	{
		owner = dialog;
	}
	
	public void onClick(View v){
		owner.nameWatcher.setText(owner.owner.originalName);
		owner.readingWatcher.setText(owner.owner.originalReading);
		// Set before dismissDialog so the dialog's onDismiss leaves these flags alone.
		owner.handled = true;
		owner.dismissed = true;
		owner.confirmed = false;
		owner.dismissDialog();
	}
}
