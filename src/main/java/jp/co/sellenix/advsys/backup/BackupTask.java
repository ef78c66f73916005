/*
 * Runs the save-data backup as a polled worker loop: each time the static running flag is seen
 * true, it writes the save data, then walks the user through a confirm dialog, a directory picker,
 * a space or no-data check and an optional overwrite prompt, and finally zips the save files into
 * the chosen folder. Dialogs are posted to the UI thread through AppState.messageHandler. The
 * worker sets awaitingReply before each post and spins in waitForStop until a dismiss listener or
 * the directory callback clears it through endWaiting. Answers come back in userConfirmed and
 * backupDir, which those listeners write.
 */
package jp.co.sellenix.advsys.backup;

import android.app.ProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.ui.SelectDirectory;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.DeviceInfo;
import jp.co.sellenix.androidlib.ResourceIds;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.util.DateStrings;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * バックアップタスク.
 */
public final class BackupTask extends ScreenBase {
    /**
     * Static, so every instance shares it; execute3 only starts a pass while it is true, and
     * clears it when the pass ends or the user declines.
     */
    public static volatile boolean running = false;
    /** 処理するファイルから作ったリスト(複数で使うので) */
    private ArrayList backupFiles = null;
    /**
     * Folder for the zip; set to the external storage path before the picker opens, then replaced
     * by SelectDirectoryCallback.checkPath with the chosen path.
     */
    volatile String backupDir = "";
    /**
     * True while the worker waits on a UI dialog. Dismiss listeners and reset clear it through
     * endWaiting.
     */
    volatile boolean awaitingReply = false;
    /**
     * Answer to the last question; cleared before each one, so a dialog closed without its yes
     * button, for example cancelled with back, counts as a no.
     */
    volatile boolean userConfirmed = false;
    /**
     * Set by ShowProgressRunnable and closed and nulled by the result, failure, size-warning and
     * no-data runnables, all on the UI thread.
     */
    public  ProgressDialog progressDialog = null;
    public  ZipWriteTask archive = null;

    /**
     * コンストラクタ.
     * @param base 親スクリーンオブジェクト
     */
    public BackupTask(final ScreenBase base) {
        super(base);
        archive = null;
        // Clears the shared flag, so a new task starts idle even if an earlier instance left it
        // set.
        running = false;
    }

    /**
     * ダイアログの応答待ちを終了する.
     * @param task 対象のタスク
     */
    static void endWaiting(final BackupTask task) {
        task.awaitingReply = false;
    }

    /**
     * ZIP書き込みオブジェクトを設定する.
     * @param arc ZIP書き込みオブジェクト(nullなら新規作成)
     */
    public void start(final ZipWriteTask arc) {
        archive = arc;
        // execute3 passes the current archive back in, so the writer is kept across passes and
        // only the first pass creates one.
        if (archive == null) {
            archive = new ZipWriteTask(AppState.appContext.getApplicationContext());
        }
    }


    /**
     * 前回のダイアログから処理が戻るのを待つ.
     * @return 戻り値(canRun())
     */
    private boolean waitForStop() {
        // Yields each turn until a listener clears awaitingReply or canRun turns false; a false
        // return means the task was stopped while a dialog was open, and the caller must leave
        // execute3.
        while (awaitingReply && canRun()) {
            yieldNow();
        }
        return canRun();
    }


    /* (非 Javadoc)
     * @see jp.co.sellenix.androidlib.screen.ScreenBase#execute3()
     */
    @Override
    protected void execute3() {
        while (canRun() && !isStopRequested()) {
            if (running) {
                Runnable showmsg;
                // Save data is written out before the files below are measured and zipped.
                SaveData.getInstance().writeFile();
                // awaitingReply must be set before posting, otherwise the worker could see it
                // false and pass waitForStop before the dialog exists.
                awaitingReply = true;
                userConfirmed = false;

                // Save してもよいかどうか確認する
                // メインスレッドでダイアログ表示
                AppState.messageHandler.post(new ShowConfirmRunnable(this));
                // A false result means stop: leave execute3 entirely; a declined answer below only
                // ends this pass and keeps polling.
                if (!waitForStop()) {
                    running = false;
                    return;
                }
                if (!userConfirmed) {
                    running = false;
                    continue;
                }

                awaitingReply = true;
                userConfirmed = false;
                // 保存先パスの確認
                backupDir = DeviceInfo.getExternalStoragePath();
                // checkPath records the folder and sets userConfirmed; reset ends the wait.
                SelectDirectory.start(
                        AppState.activity,
                        AppState.activity.getBaseContext(),
                        DeviceInfo.getExternalStoragePath(),
                        ".+\\.(BAK|bak)$",          // *.bak の正規表現
                        true,
                        true,
                        new SelectDirectoryCallback(this));
                if (!waitForStop()) {
                    running = false;
                    return;
                }
                if (!userConfirmed) {
                    running = false;
                    continue;
                }


                // 処理するファイルから作ったリスト(複数で使うので)
                backupFiles = new ArrayList();
                // Sum of the slot file sizes only; the system save file is listed but not counted.
                long reqSize = 0;
                String tail = AppState.appContext.getText(ResourceIds.backupFileSuffix).toString();
                String path = SaveData.getSaveFilePath();
                File file = new File(path);
                // Without the system save file nothing is collected, and reqSize stays 0.
                // Files are listed by name: the zip writer resolves a plain name under getFilesDir(),
                // whereas localFilesPath is canonical and may not match that path's text.
                if (file.exists()) {
                    backupFiles.add(file.getName());
                    Logger.info("システムセーブデータ[" + path + "]");
                    int maxSlots = SaveDataManager.maxSlots;

                    // Each slot adds up to three files (png, hdr, dat) in that order; missing ones
                    // are skipped.
                    for (int ii = 0; ii < maxSlots; ii++) {
                        String fileArray[] = {
                            SaveDataManager.pngPath(ii),
                            SaveDataManager.hdrPath(ii),
                            SaveDataManager.datPath(ii),
                        };
                        File files [] = {
                            new File(fileArray[0]),
                            new File(fileArray[1]),
                            new File(fileArray[2]),
                        };
                        // スロットのファイルごとに処理する
                        for (int i = 0; i < files.length; i++) {
                            // セーブファイルが存在している場合は
                            if (files[i].exists()) {
                                // ファイルサイズ取得
                                reqSize += files[i].length();
                                backupFiles.add(files[i].getName());
                            }
                        }
                    }
                    Logger.info("Export SaveFile AllFileNum[" + backupFiles.size() + "]");
                }

                yieldNow();
                // 必要サイズ(データサイズ + 10KB)
                long needSize = reqSize + 10 * 1024;

                start(archive);
                archive.checkFlags();
                archive.clearEntries();
                int sz = backupFiles.size();
                // Entries follow the list order: the system save file first, then each slot's
                // files.
                for (int i = 0; i < sz; i++) {
                    // zipに追加
                    archive.addEntry((String) backupFiles.get(i));
                }

                // ディレクトリパスとファイル名を合成してファイル名とする
                String curName = DateStrings.toCompactDateTime(new Date(System.currentTimeMillis()));
                // zip保存先フォルダと名前を指定
                String zipFilePath = backupDir + File.separator + curName + tail;
                // Name is backupDir, a separator, a compact timestamp and the suffix, e.g.
                // /storage/x/<timestamp><suffix>.
                File zipfile = new File(zipFilePath);
                // 残りのサイズ確認をする
                String emptySizePath = backupDir + File.separator;
                // Free space is measured in the chosen folder.
                long emptySize = DeviceInfo.getPathFreeBytes(emptySizePath);
                Logger.error("DataSize" + needSize / 1024 + "/ Empty" + emptySize / 1024);
                // Example: slot files totalling 50000 bytes give needSize 60240; with 40000 bytes
                // free the warning shows and the log reads 58/39. This check comes first, so with
                // under 10 KB free an empty backup still gets the size warning.
                if (needSize > emptySize) {
                    // メインスレッドで警告ダイアログ表示
                    awaitingReply = true;
                    showmsg = new ShowSizeWarningRunnable(this, needSize, emptySize);
                    AppState.messageHandler.post(showmsg);
                    if (!waitForStop()) {
                        running = false;
                        return;
                    }
                } else if (reqSize == 0) {
                    // セーブデータがない場合
                    // メインスレッドで警告ダイアログ表示
                    awaitingReply = true;
                    // Reached when no slot file was found, including when the system save file is
                    // missing.
                    showmsg = new ShowNoSpaceRunnable(this);
                    AppState.messageHandler.post(showmsg);
                    if (!waitForStop()) {
                        running = false;
                        return;
                    }
                } else {
                    // 保存ファイルが到達しているか確認(ここでスレッド止める)
                    if (zipfile.exists()) {
                        // Only an existing file of the same name needs consent; a no or cancel
                        // ends the pass without writing.
                        awaitingReply = true;
                        userConfirmed = false;
                        // メインスレッドで上書き確認ダイアログ表示
                        AppState.messageHandler.post(new ShowOverwriteRunnable(this));

                        if (!waitForStop()) {
                            running = false;
                            return;
                        }
                        if (!userConfirmed) {
                            running = false;
                            continue;
                        }
                    }

                    // メインスレッドでプログレスバー
                    showmsg = new ShowProgressRunnable(this);
                    // Posted before create runs; the same handler runs its posts in order, so this
                    // dialog is shown before the result or failure runnable closes it.
                    AppState.messageHandler.post(showmsg);

                    // zipファイルに保存
                    boolean rc = archive.create(zipFilePath);

                    // 結果を表示
                    String message = "";
                    if (rc) {
                        message = "\n保存ファイル: " + zipFilePath;
                        awaitingReply = true;
                        showmsg = new ShowResultRunnable(this, message);
                        AppState.messageHandler.post(showmsg);
                        if (!waitForStop()) {
                            running = false;
                            return;
                        }
                    } else {
                        awaitingReply = true;
                        // ゴミファイルが残っていたら削除
                        file = new File(zipFilePath);
                        // Removes a partial zip left by the failed create; the delete result is
                        // ignored.
                        file.delete();
                        AppState.messageHandler.post(new ShowFailureRunnable(this));
                        if (!waitForStop()) {
                            running = false;
                            return;
                        }
                    }
                }
                // Every pass that ends without a stop clears the flag, so the next pass needs a
                // new request.
                running = false;
            }
            yieldNow();
        }
    }

    public static boolean isRunning() {
        return running;
    }

}
