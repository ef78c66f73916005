/*
 * On click, it builds an Intent carrying the chosen entry's name as DOWNLOAD_FILE and its target
 * as FILEPATH, and sets it as the Directory's RESULT_OK result.
 */
package jp.co.sellenix.advsys.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class DirectoryConfirmListener implements DialogInterface.OnClickListener {
    final Directory directory;
    private final DirectoryEntry entry;
    /**
     * コンストラクタ。
     */
    DirectoryConfirmListener(final Directory directory, final DirectoryEntry entry) {
		this.directory = directory;
		this.entry = entry;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// 選択確定
		Intent data = new Intent();
		data.putExtra("DOWNLOAD_FILE", (CharSequence) entry.name);
		data.putExtra("FILEPATH", (CharSequence) entry.target);
		directory.setResult(Activity.RESULT_OK, data);
		// finish comes after setResult so that the caller receives this Intent rather than an
		// earlier result.
		directory.finish();
    }
}
