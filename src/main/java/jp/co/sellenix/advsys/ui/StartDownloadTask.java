/*
 * Starts the game data check on the UI thread. It loads the download list for the current file
 * from local storage, then runs an Md5CheckTask over its entries with the task's retry setting.
 * The result comes back through DownloadResultListener.
 */
package jp.co.sellenix.advsys.ui;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.util.checksum.Md5CheckTask;

final class StartDownloadTask implements Runnable {
    final AdvSysTask task;

    StartDownloadTask(AdvSysTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        AdvActivity.downloadList.loadList(AppState.localFilesPath,
                AdvActivity.getCurrentFileName());
        Md5CheckTask checkTask = new Md5CheckTask(AppState.activity, task.allowRetry, AdvActivity.downloadList.getEntries());
        checkTask.setCallback(new DownloadResultListener(this));
        checkTask.execute();
    }
}
