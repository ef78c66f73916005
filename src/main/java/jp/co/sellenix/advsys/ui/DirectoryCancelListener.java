/*
 * Dialog click listener that keeps a Directory reference but takes no action for any button.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class DirectoryCancelListener implements DialogInterface.OnClickListener {
    final Directory directory;

    /**
     * コンストラクタ。
     */
    DirectoryCancelListener(final Directory directory) {
		this.directory = directory;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// 何もしない
    }

}
