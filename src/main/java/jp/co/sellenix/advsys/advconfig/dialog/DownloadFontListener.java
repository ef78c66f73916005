/*
 * Re-download choice from the use-this-font prompt: starts the FontLoader activity for a result,
 * passing the selected label, file name and font directory read from FontListDialog's static
 * fields at selectedIndex.
 */
package jp.co.sellenix.advsys.advconfig.dialog;

import android.content.DialogInterface;
import android.content.Intent;

import jp.co.sellenix.advsys.ui.FontLoader;

final class DownloadFontListener implements  DialogInterface.OnClickListener{
    final FontItemClickListener parent;
    DownloadFontListener(FontItemClickListener parent){
        this.parent = parent;
    }
    public final void onClick(DialogInterface dialog, int which) {

        final Intent intent = new Intent(parent.parent.owner.getContext(), FontLoader.class);

        intent.putExtra("DOWNLOAD_FILE",
        		(CharSequence) parent.parent.items[FontListDialog.selectedIndex]);
        intent.putExtra("DOWNLOAD_FILENAME",
        		FontListDialog.fileNames[FontListDialog.selectedIndex]);
        intent.putExtra(FontLoader.downloadDirectoryKey, FontListDialog.fontDir);

        // The result comes back through the owner activity's onActivityResult with the list
        // dialog's requestCode.
        parent.parent.owner.getActivity().startActivityForResult(
        		intent, parent.parent.requestCode);
    }
}
