/*
 * On click, it asks the current LoadSaveActivity instance to save its slot. Only if saveSlot
 * returns true does it show a short toast and finish that activity; with no instance, nothing
 * happens.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;
import android.widget.Toast;

final class SaveCompleteListener implements DialogInterface.OnClickListener {
	final DirectoryDialogs owner;

    SaveCompleteListener(final DirectoryDialogs owner_) {
		owner = owner_;
	}

    @Override
	public final void onClick(DialogInterface dialog, int which) {
        if (LoadSaveActivity.instance != null) {
			if (LoadSaveActivity.instance.saveSlot()) {
        		Toast.makeText(LoadSaveActivity.instance,
        				"セーブが完了しました", Toast.LENGTH_SHORT).show();
        		LoadSaveActivity.instance.finish();
			}
		}
	}
}
