/*
 * On click, it loads a slot through the current LoadSaveActivity instance and finishes that
 * activity only if loadSlot returns true.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class SaveConfirmListener implements DialogInterface.OnClickListener {
	final DirectoryDialogs owner;
	SaveConfirmListener(final DirectoryDialogs owner_) {
		owner = owner_;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if(LoadSaveActivity.instance != null){
			if(LoadSaveActivity.instance.loadSlot()){
				LoadSaveActivity.instance.finish();
			}
		}
	}
}
