/*
 * Runs the Adv system's start-up and shutdown on the game loop. onStart loads the save data,
 * checks for an abnormal previous exit and then waits for the game data download, stopping at the
 * first step that returns false. abend.dat is written at start and deleted at the end of onEnd, so
 * a run that never reaches onEnd leaves the file for the next start. Steps that need dialogs post
 * Runnables to AppState.messageHandler and spin in waitWhileUiBusy until a UI-side listener clears
 * waitingForUi. downloadResult and allowRetry are also shared with those UI-side classes.
 */
package jp.co.sellenix.advsys.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.GameLoop;
import jp.co.sellenix.androidlib.ResourceIds;
import jp.co.sellenix.androidlib.download.FileDownloader;
import jp.co.sellenix.androidlib.util.Logger;
import jp.co.sellenix.androidlib.util.checksum.CheckState;
import jp.co.sellenix.androidlib.util.checksum.Md5Checker;

/**
 * Advシステムのゲームループ
 *
 */
final class AdvSysTask extends GameLoop {

    // セーブデータの保存をスキップするかどうか
    private boolean skipSave = true;

    private volatile boolean sysDataSaved = false;

    volatile boolean downloadStarted = false;

    volatile boolean startupChecked = false;

    volatile boolean initFinished = false;

    private volatile boolean running = true;

    volatile boolean abendHandled = false;

    // 起動時のエラーダイアログ表示用
    AlertDialog alertDialog = null;
    private ProgressDialog progressDialog = null;
    boolean dialogShowing = false;

    // UIスレッドとの同期用
    volatile boolean waitingForUi = false;
    /**
     * Set true directly when Md5Checker reported the abnormal state. If it is still false after
     * the flag dialog step, runStartupCheck shows the OK dialog and skips the data check.
     */
    volatile boolean hasLocalData = false;
    /**
     * Set to !abendCheck before the check. It is passed to Md5CheckTask and chooses the cancel
     * message, and when it is false a Cancel result stops start-up.
     */
    volatile boolean allowRetry = true;
    /**
     * Reset to None before each check, and written by DownloadResultListener on the UI side before
     * it clears waitingForUi.
     */
    volatile CheckState downloadResult = CheckState.None;

    /**
     * コンストラクタ
     *
     */
    public AdvSysTask() {
        super();
    }

    /**
     * 処理開始: system data load, abnormal-exit check and game-data download, in that order
     *
     * @return false if a step stopped the start
     */
    @Override
    protected final boolean onStart() {
        // A failed read leaves skipSave set, so onEnd does not overwrite the file.
        skipSave = !loadSysData2();
        if (!runStartupCheck()) {
            return false;
        }
        if (!downloadGameData2()) {
            return false;
        }
        return canRun();
    }

    /**
     * Advシステムデータのロード
     *
     */
    private static boolean loadSysData2() {
        long t1 = System.nanoTime();
        // Volume and the slot scan run even when the read fails; only the returned flag records
        // the failure.
        boolean result = SaveData.getInstance().readFile();
        SaveData.getInstance().settings.applyVolume();
        SaveDataManager.scanAllSlots();
        long t2 = System.nanoTime() - t1;
        if (AppState.debugMode) {
            Logger.debug("TaskAdvSysManager::loadSysData() " + TimeUnit.NANOSECONDS.toMillis(t2) + "ms");
        }
        return result;
    }

    /**
     * 起動時の各種障害チェック処理
     *
     * @return 起動してよい場合はtrue
     */
    private boolean runStartupCheck() {

        // アプリが異常終了したかどうかを判定する
        boolean abendDetection = false;

        // 現在の異常終了チェックが行われたかどうか
        boolean abendCheck = false;

        // 終了処理で削除されるabend.datを生成しておく
        FileOutputStream outputStream = null;
        try {
            // Either a leftover marker or Md5Checker reporting an abnormal state counts as an
            // abnormal exit. abendCheck keeps the checker's answer because that case later skips
            // the flag dialog and disables retry.
            abendDetection = new File(AppState.localFilesPath,"abend.dat").exists();
            abendCheck = Md5Checker.isAbend(null);
            abendDetection |= abendCheck;
            // Rewriting the marker now means a crash anywhere before onEnd is detected at the next
            // start.
            outputStream = new FileOutputStream(new File(AppState.localFilesPath,"abend.dat"));
            outputStream.write(0);
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException fnfe) {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException ioe) {
                }
            }
        } catch (IOException ioe) {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException ex) {
                }
            }
        } catch (Throwable t) {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException ex) {
                }
            }
            throw t;
        }

        // 異常終了検出が無かった場合
        if (!abendDetection) {
            return canRun();
        } else {
            if (AppState.debugMode) {
                Logger.error("前回の起動時に異常終了していたか、ゲームデータチェックが中断していた可能性を検知");
            }
            // Without a handler no dialog can be shown, so the abnormal exit is only logged.
            if (AppState.messageHandler == null) {
                Logger.error("UIスレッドへの通知用オブジェクトがnullでダイアログが開けません");
                return canRun();
            } else if (AppState.debugMode) {
                Logger.error("デバッグモードなので、不正終了チェックは省きます");
                AppState.messageHandler.post(new ShowToastRunnable(this));
                return canRun();
            }

            // UIスレッドへの依存処理
            waitingForUi = true;
            hasLocalData = false;

            if (abendCheck) {
                hasLocalData = true;
            } else {
                AppState.messageHandler.post(new SetFlagDialogRunnable(this));
                if (!waitWhileUiBusy()) {
                    return canRun();
                }
            }

            // Without local data only the OK dialog is shown, and start-up returns after it
            // without the data check.
            if (!hasLocalData) {
                waitingForUi = true;
                AppState.messageHandler.post(new OkDialogRunnable(this));
                if (!waitWhileUiBusy()) {
                    return canRun();
                } else {
                    return canRun();
                }
            }

            // UIスレッドへの依存処理
            waitingForUi = true;

            // UIスレッドでゲームデータのチェックを開始させる
            downloadResult = CheckState.None;
            // Retry is allowed only when the marker file alone signalled the abnormal exit.
            allowRetry = !abendCheck;
            AppState.messageHandler.post(new StartDownloadTask(this));
            if (!waitWhileUiBusy()) {
                return canRun();
            }

            // チェック結果をUIスレッドで表示させる
            waitingForUi = true;
            // RetryDismissListener clears waitingForUi, so this wait lasts until the user closes
            // the result dialog.
            AppState.messageHandler.post(new ShowDownloadResultTask(this));

            if (!waitWhileUiBusy()) {
                return canRun();
            }

            // チェック結果がNGだった場合、ダウンロードを必須にする
            if (downloadResult == CheckState.NG) {
                // Sets the force-download flag on the same screen state that downloadGameData2
                // uses as its FileDownloader.
                getScreenState().setForceDownload(true);
                waitForTurn();
            } else if (!allowRetry && downloadResult == CheckState.Cancel) {
                // A cancel without retry stops start-up here; OK, or a cancel with retry allowed,
                // falls through to canRun().
                AppState.postEmptyMessage(99);
                return false;
            }

            return canRun();
        }
    }

    /**
     * UIが何か処理している間、待ち受ける
     */
    private boolean waitWhileUiBusy() {
        // Yields until the UI side clears waitingForUi. The result is false only when canRun()
        // turned false, so callers can tell a finished UI step from a stop.
        while (canRun() && waitingForUi) {
            yieldNow();
        }
        return canRun();
    }

    /**
     * ゲームデータのダウンロード処理を行う
     *
     * @return false：処理中断、true:処理終了
     */
    private boolean downloadGameData2() {

        boolean result = true;
        int loop = 0;

        // ゲームデータのURLを取得（空の項目があった時点で終了）
        int[] ids = {
            ResourceIds.game_data_url,
            ResourceIds.game_data_url_2,
            ResourceIds.game_data_url_3,
            ResourceIds.game_data_url_4,
            ResourceIds.game_data_url_5,
            ResourceIds.game_data_url_6,
            ResourceIds.game_data_url_7,
            ResourceIds.game_data_url_8,
            ResourceIds.game_data_url_9,
            ResourceIds.game_data_url_10,
            ResourceIds.game_data_url_11
        };
        String[] urls = new String[ids.length];
        int urlCount = 0;
        // Collection stops at the first blank resource: with entries 1 to 3 set and entry 4 blank,
        // urlCount is 3 and entries 5 to 11 are ignored.
        for (loop = 0; loop < ids.length; loop++) {
            String url = ((String) AppState.appContext.getResources().getText(ids[loop])).trim();
            if (url.length() > 0) {
                urls[loop] = url;
                urlCount++;
            } else {
                break;
            }
        }
        // Slot and download file are set before the URL check, so they are set even when no URL is
        // configured.
        AdvActivity.setCurrentSlot(AdvActivity.findLastDownloadedIndex());

        AdvActivity.setDownloadFile(AdvActivity.getCurrentFileName());

        if (urlCount > 0) {
            String[] urlList = new String[urlCount];
            for (loop = 0; loop < urlCount; loop++) {
                urlList[loop] = urls[loop];
            }

            {
                boolean test = false;
                // The scan stops at the first URL containing "192." or "lobby.". A match is logged
                // and message 94 is posted, but the download still goes ahead.
                for (int i = 0; i < urlList.length && test == false; i++) {
                    if (urlList[i].indexOf("192.") >= 0) {
                        test = true;
                    }
                    if (urlList[i].indexOf("lobby.") >= 0) {
                        test = true;
                    }
                }
                if (test) {
                    Logger.error("ゲームデータのダウンロードURLにテストサーバが混ざっています。\nstring.xml「game_data_url」キーを確認してください");
                    AppState.postEmptyMessage(94);
                }
            }

            String savePath = AppState.sdDataPath;

            FileDownloader downloader = getScreenState();
            if (downloader == null) {
                Logger.error("downloadGameData()　：　ゲームデータダウンロード用のローダが取得できませんでした。");
                return false;
            }
            downloader.prepare(AdvActivity.getCurrentFileName(), savePath,
                               AppState.versionCode);

            if (AppState.debugMode) {
                Logger.debug("ゲームデータのダウンロード処理開始。\n保存先パス[" + savePath + "]");
                for (loop = 0; loop < urlList.length; loop++) {
                    Logger.debug("ダウンロード情報取得URL[" + urlList[loop] + "]");
                }
            }

            // ダウンロード処理が終わるまで待つ
            loop = 0;
            // loop cycles from 0 to 29, so the downloader is polled on the first pass and then
            // every 30th yield. While it is idle and incomplete, a download request is reposted at
            // each poll.
            while (canRun()) {
                yieldNow();
                if (loop == 0) {
                    if (!downloader.isWorking()) {
                        if (downloader.isDownloadComplete()) {
                            Logger.debug("ゲームデータは正常です。ダウンロード処理を終了します。");
                            break;
                        } else {
                            // ダウンロード処理をActivityスレッドに要求
                            AppState.postEmptyMessage(90);
                            Logger.debug("ダウンロード処理の要求をActivityスレッドに投げました");
                        }
                    }
                }
                loop += 1;
                loop %= 30;
            }

            if (canRun() == false) {
                // 処理中断
                return false;
            }

        } else {
            Logger.error("downloadGameData()　：　string.xmlの「game_data_url」が設定されていなかったので、ダウンロード処理を行いません。\nSDカードにあるデータを使用します。開発時は手動でSDカードにデータをコピーしてください");
        }
        return result;
    }

    /**
     * 終了処理
     *
     */
    @Override
    protected final void onEnd() {
        Logger.debug("TaskAdvSysFrame::onEnd()");

        // データの保存
        long t1 = System.nanoTime();
        // abend.dat is deleted afterwards whether or not saving was skipped, so reaching onEnd is
        // what marks the run as a normal exit.
        if (!skipSave) {
            SaveData.getInstance().writeFile();
        }
        long t2 = System.nanoTime() - t1;
        if (AppState.debugMode) {
            Logger.debug("TaskAdvSysManager::saveSysData() " + TimeUnit.NANOSECONDS.toMillis(t2) + "ms");
        }

        // 終了処理を完了したらabend.datを削除
        new File(AppState.localFilesPath, "abend.dat").delete();
    }
}
