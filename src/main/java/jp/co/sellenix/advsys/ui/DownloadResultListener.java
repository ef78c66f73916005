/*
 * Stores the data check's result in the task's downloadResult and only then clears waitingForUi,
 * so the waiting loop sees the result once it resumes.
 */
package jp.co.sellenix.advsys.ui;

import jp.co.sellenix.androidlib.util.checksum.CheckState;
import jp.co.sellenix.androidlib.util.checksum.ResultListener;

final class DownloadResultListener implements ResultListener {
    final StartDownloadTask owner;

    DownloadResultListener(StartDownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(CheckState result) {
        owner.task.downloadResult = result;
        owner.task.waitingForUi = false;
    }
}
