/*
 * Button listener that asks the static SelectDirectory.listener to accept currentPath, and
 * finishes the activity only if checkPath returns true. Nothing happens while the root list is
 * shown.
 */
package jp.co.sellenix.advsys.ui;

import android.view.View;

final class SelectConfirmListener implements View.OnClickListener {
    final SelectDirectory directory;

	SelectConfirmListener(final SelectDirectory directory) {
		this.directory = directory;
	}

	@Override
	public final void onClick(View v) {

		// ディレクトリ選択中
		if (directory.currentPath != null) {
			if (SelectDirectory.listener.checkPath(directory.currentPath)) {
				if (directory.activity != null) {
					directory.activity.finish();
				}
			}

		}
    }
}
