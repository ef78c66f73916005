/*
 * OK button of the name dialog: closes it as confirmed only when validate passes; otherwise the
 * dialog stays open while validate's alert is shown.
 */
package jp.co.sellenix.advsys.mode;

import android.view.View;

final class OkClickListener
implements View.OnClickListener
{
	final NameChangeDialog owner;
	
	OkClickListener(NameChangeDialog dialog)
	{
		owner = dialog;
	}
	
	public final void onClick(View v){
		boolean ok = owner.validate();
		if(ok){
			owner.handled = true;
			owner.confirmed = true;
			owner.dismissed = false;
			owner.dismissDialog();
		}
	}
}
