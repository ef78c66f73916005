/*
 * Connects the directory picker to BackupTask: a chosen path becomes the backup folder and counts
 * as a yes, and the picker's reset ends the worker's wait. Entry selection always returns false.
 */
package jp.co.sellenix.advsys.backup;

import android.content.Context;
import android.widget.Toast;

import jp.co.sellenix.advsys.ui.AdvUiCallback;
import jp.co.sellenix.advsys.ui.SelectEntry;
import jp.co.sellenix.androidlib.ResourceIds;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * ディレクトリ選択のUIコールバックを処理する.
 */
final class SelectDirectoryCallback implements AdvUiCallback {
    final BackupTask owner;

    SelectDirectoryCallback(final BackupTask parent) {
        owner = parent;
    }

    /** 選択されたディレクトリを保存先にする。 */
    @Override
    public boolean checkPath(final String path) {
        Logger.debug(path);
        // Stores the chosen path for BackupTask and marks the step confirmed. In this class only
        // reset calls endWaiting.
        owner.backupDir = path;
        owner.userConfirmed = true;
        return true;
    }

    /** エントリの選択は扱わない。 */
    @Override
    public boolean selectEntry(final SelectEntry entry) {
        return false;
    }

    /** 応答待ちを終了する。 */
    @Override
    public void reset() {
        // If reset runs without checkPath, userConfirmed stays false, since the worker cleared it
        // before opening the picker, and the pass ends.
        BackupTask.endWaiting(owner);
    }

    /** 通知をトーストで表示する。 */
    @Override
    public void init(final Context context) {
        Toast.makeText(context, context.getText(ResourceIds.directorySelectNotice).toString(),
                Toast.LENGTH_LONG).show();
    }
}
