/*
 * Click handler that refills the name and reading fields with the resource defaults held by the
 * owning dialog, skipping any field not yet bound.
 */
package jp.co.sellenix.advsys.mode;

import android.view.View;

final class ClearClickListener
implements View.OnClickListener
{
	final NameChangeDialog owner;
	
	ClearClickListener(NameChangeDialog dialog)
	{
		owner = dialog;
	}

	public void onClick(View v){
		if(owner.nameField != null) owner.nameField.setText(owner.defaultName);
		if(owner.readingField != null) owner.readingField.setText(owner.defaultReading);
	}
}
