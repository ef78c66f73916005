/*
 * Runs the download flow on its own thread. It gets the list file, decides through dialogs posted
 * to manager.handler whether and what to download, and then watches manager.task until the
 * transfer ends. The dialog runnables and listeners hold this object and talk back through shared
 * fields, chiefly stopWaiting clearing active, which releases the 100 ms poll in awaitCancel;
 * cancelled ends a wait early. Because dialogs are built on the UI thread while run() blocks, most
 * prompts are followed by awaitCancel, and active is set true again before later waits. Only a
 * fully confirmed finish sets FileDownloader.running true.
 */
package jp.co.sellenix.androidlib.download;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.c.PathSanitizer;
import jp.co.sellenix.androidlib.util.Logger;

public final class FileDownloader2 extends Thread {
    final FileDownloader manager;
    /**
     * Prompt text set in run() just before FinishDialog or ConfirmDownloadRunnable is posted with
     * this object.
     */
    String message = null;
    /**
     * Cleared by stopWaiting from listeners on the UI thread; it is volatile so the worker thread
     * sees that write while polling.
     */
    volatile boolean active = true;
    /**
     * Context for each dialog built here; the exit and cancel listeners call finish() on it.
     */
    Activity activity = null;
    /**
     * Dialog last created by a posted runnable; it is set to null before each post.
     */
    protected Dialog dialog = null;
    /**
     * Set by start() and run(), cleared on most paths out of run(), and read through isRunning().
     */
    public boolean running = false;
    /**
     * When set, awaitCancel returns false and the monitor loops in run() stop and clear running.
     */
    public volatile boolean cancelled = false;
    /**
     * Set when listFilesExist reports true or the list download succeeds. The retry button uses it
     * to choose requestFiles over requestListFiles.
     */
    boolean reinstall = false;
    /**
     * State of the selection loop in run(): 0, 1, 4, 7, 8 and 11 are handled, and only 11 lets
     * run() go on to the download monitor. run() itself only moves it from 0 to 1, from 1 to 7 and
     * from 7 to 8.
     */
    int step = 0;
    /**
     * Index passed to setListIndex; set to 1 when verifyChecksum reports data.
     */
    int selectedIndex = 0;
    /**
     * Label at selectedIndex taken from getDownloadSizeLabels; it is emptied in step 0.
     */
    String currentName = "";
    /**
     * Result of manager.verifyChecksum(); when true, list index 1 is selected.
     */
    boolean hasData = false;

    FileDownloader2(FileDownloader manager2, Activity activity2) {
        this.manager = manager2;
        this.activity = activity2;
    }

    /**
     * Called by the dialog listeners to release the worker thread from awaitCancel or from the
     * polling loops in run().
     */
    public final void stopWaiting() {
        this.active = false;
    }

    public final boolean isRunning() {
        return this.running;
    }

    // Blocks until a dialog releases the thread; returns false when the download was cancelled.
    private boolean awaitCancel() {
        // Returns true at once if active is already false, so active must be true before a wait
        // starts. cancelled is checked before each 100 ms sleep, so a cancel is seen within about
        // a tenth of a second.
        while (this.active) {
            try {
                if (this.cancelled) {
                    this.active = false;
                    this.running = false;
                    return false;
                }
                Thread.sleep(100);
                Thread.yield();
            } catch (InterruptedException e) {
                // An interrupt is logged and polling continues; it does not end the wait.
                e.printStackTrace();
            }
        }
        return true;
    }

    private boolean sdCardMounted() {
        boolean mExternalStorageAvailable;
        // Both MEDIA_MOUNTED and MEDIA_MOUNTED_READ_ONLY count as mounted; any other state returns
        // false.
        String state = Environment.getExternalStorageState();
        if ("mounted".equals(state)) {
            mExternalStorageAvailable = true;
        } else if ("mounted_ro".equals(state)) {
            mExternalStorageAvailable = true;
        } else {
            mExternalStorageAvailable = false;
        }
        return mExternalStorageAvailable;
    }

    private long sizeOfFiles(ArrayList<String> files) {
        // Sums the bytes already on storage for the listed names under getSavePath(). It returns
        // -1 when storage is not mounted and 0 for an empty list. Example: a.dat present at
        // 10,000,000 bytes, plus b.dat absent but b.dat.download at 4,000,000, gives 14,000,000.
        if (!sdCardMounted()) {
            return -1;
        }
        long sum = 0;
        for (int i = 0; i < files.size(); i++) {
            String dir = this.manager.getSavePath();
            File oldFile = null;
            String tempfile = files.get(i);
            // Names containing ../ go through PathSanitizer.applicationPath before being resolved
            // against the save directory.
            if (tempfile.indexOf("../") < 0) {
                oldFile = new File(dir, files.get(i));
            } else {
                oldFile = new File(dir, PathSanitizer.applicationPath(files.get(i)));
            }
            if (oldFile.exists()) {
                sum += oldFile.length();
            } else {
                // A finished file counts in full; otherwise a partial file with .download appended
                // counts, so the bytes of a partial download are included.
                File tempFile = new File(dir, String.valueOf(files.get(i)) + ".download");
                if (tempFile.exists()) {
                    sum += tempFile.length();
                }
            }
        }
        return sum;
    }

    private boolean showPromptDialog() {
        // Returns false without posting DownloadErrorDialog when there is no handler, so callers
        // wait only when this returns true.
        if (this.manager.handler == null) {
            return false;
        }
        this.dialog = null;
        this.manager.handler.post(new DownloadErrorDialog(this));
        return true;
    }

    private boolean showDownloadErrorDialog() {
        // Posts the download-error dialog with retry and exit buttons; it returns false without
        // posting when there is no handler.
        if (this.manager.handler == null) {
            return false;
        }
        this.dialog = null;
        this.manager.handler.post(new DownloadErrorDialog2(this));
        return true;
    }

    public final boolean showDamagedDataDialog() {
        // Posts MessageDialog under the same no-handler rule.
        if (this.manager.handler == null) {
            return false;
        }
        this.dialog = null;
        this.manager.handler.post(new MessageDialog(this));
        return true;
    }

    private boolean isStorageShort() {
        // Storage is short when free space plus bytes already present does not exceed totalBytes,
        // with equality counting as short. Example: 300,000,000 free plus 120,000,000 present is
        // 420,000,000, against 500,000,000, so storage is short.
        if (FileDownloader.getAvailableSpace() + sizeOfFiles(this.manager.readListFile()) > this.manager.totalBytes) {
            return false;
        }
        return true;
    }

    private boolean showLowStorageDialog() {
        if (this.manager.handler == null) {
            return false;
        }
        long availSize = FileDownloader.toMegabytes(FileDownloader.getAvailableSpace());
        // Required size: when countSlots() is 0, it is totalBytes minus bytes already present;
        // otherwise it is the current slot's download size. Both figures are converted with
        // toMegabytes.
        long totalSize = AdvActivity.countSlots() == 0 ? FileDownloader.toMegabytes(this.manager.totalBytes - sizeOfFiles(this.manager.readListFile())) : FileDownloader.toMegabytes(AdvActivity.getDownloadSize(AdvActivity.getCurrentSlot()));
        // The xxxMB and yyyMB placeholders in the message are replaced with the required and
        // available sizes.
        this.manager.handler.post(new LowStorageDialog(this, ("ゲームプレイに必要なデータをダウンロードするための空き容量が不足しています。データ保存領域に xxxMBの空き容量が必要です。\n(現在の空き容量 yyyMB)\n").replace("xxxMB", String.valueOf(Long.toString(totalSize)) + "MB").replace("yyyMB", String.valueOf(Long.toString(availSize)) + "MB")));
        return true;
    }

    /**
     * Works in three phases: make sure the list file is present, choose through dialogs whether
     * and what to download, then monitor manager.task and show the result dialog.
     */
    public final void run() {
        this.running = true;
        this.active = true;
        this.reinstall = false;
        this.cancelled = false;
        // This shared static flag becomes true only at the end, after the completion or
        // damaged-data dialog releases the thread.
        FileDownloader.running = false;
        // Below 1,048,576 bytes, the list file is not fetched yet; a no-space dialog is posted,
        // and its exit and cancel listeners stop the wait and finish the activity.
        if (this.manager.freeSpace < 1048576) {
            Logger.error("FileDownLoad listfileをダウンロードできません 空き容量" + this.manager.freeSpace);
            if (this.manager.handler != null) {
                this.dialog = null;
                this.manager.handler.post(new NoSpaceDialog2(this, "ゲームプレイに必要なデータをダウンロードするための空き容量が不足しています。\n"));
            }
            // Returns only when cancelled; once stopWaiting releases the wait, execution continues
            // to the list check.
            if (!awaitCancel()) {
                return;
            }
        }
        boolean hasListFile = false;
        // When listFilesExist reports true, the list download is skipped and reinstall is set.
        if (!this.manager.listLoaded) {
            hasListFile = this.manager.listFilesExist();
            if (hasListFile) {
                this.reinstall = true;
            }
        }
        // requestListFiles runs on the handler's thread. This loop then checks the task once a
        // second.
        if (!hasListFile) {
            this.manager.handler.post(new DownloadStarter(this));
            while (this.active) {
                if (this.manager.task != null) {
                    // Both flags set means the list arrived: leave the loop and set reinstall, so
                    // that a retry fetches files rather than the list.
                    if (this.manager.task.allDone && this.manager.task.finished) {
                        this.active = false;
                        this.reinstall = true;
                        break;
                    } else if (this.manager.task.allDone || !this.manager.task.finished) {
                        if (this.manager.task.isAllDone() || !this.manager.task.finished) {
                            if (this.cancelled) {
                                this.active = false;
                                this.running = false;
                                return;
                            }
                        } else {
                            this.active = false;
                            this.running = false;
                            return;
                        }
                    } else {
                        // finished without allDone is a failed list download. The task is dropped
                        // and the retry/exit dialog shown, and the loop keeps polling until a new
                        // task appears or active is cleared.
                        this.manager.task = null;
                        System.gc();
                        showDownloadErrorDialog();
                    }
                    try {
                        Thread.sleep(1000);
                        Thread.yield();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
        // listFiles is emptied and then holds only listFileName.
        if (FileDownloader.listFiles != null && FileDownloader.listFiles.size() > 0) {
            FileDownloader.listFiles.removeAll(FileDownloader.listFiles);
        }
        FileDownloader.listFiles.add(this.manager.listFileName);
        // Taken when verifyFile() fails or countSlots() is 0; otherwise the slot-selection loop
        // below runs.
        if (!this.manager.verifyFile() || AdvActivity.countSlots() <= 0) {
            // With slots, a passing checksum preselects list index 1.
            if (AdvActivity.countSlots() > 0) {
                this.hasData = this.manager.verifyChecksum();
                if (this.hasData) {
                    this.selectedIndex = 1;
                    this.manager.setListIndex(this.selectedIndex);
                }
            }
            // checkFilesOnSd reports whether the listed files are already under the save path.
            boolean filesExist = FileDownloader.checkFilesOnSd(this.manager.readListFile(), this.manager.getSavePath());
            // A download is needed when listLoaded is set or files are missing; otherwise the task
            // is dropped and run() ends with nothing to fetch.
            if (this.manager.listLoaded || !filesExist) {
                this.manager.task = null;
                System.gc();
                // With no previous download, the list file is deleted and DownloadErrorDialog is
                // shown; run() waits for it and ends.
                if (!this.manager.hasDownloaded()) {
                    this.active = true;
                    this.activity.deleteFile(this.manager.listFileName);
                    if (showPromptDialog()) {
                        awaitCancel();
                        this.running = false;
                        return;
                    }
                }
                this.active = true;
                // Speed sampling restarts from zero bytes at the current time before the transfer
                // is watched.
                this.manager.lastBytes = 0;
                this.manager.lastSampleTime = SystemClock.elapsedRealtime();
                if (this.manager.handler != null) {
                    this.dialog = null;
                    long totalSize = 0;
                    // Example without data sets: totalBytes 500,000,000 with 120,000,000 present
                    // passes 380,000,000 to toMegabytes.
                    if (AdvActivity.countSlots() > 0) {
                        totalSize = AdvActivity.getDownloadSize(AdvActivity.getCurrentSlot());
                    } else {
                        totalSize = this.manager.totalBytes - sizeOfFiles(this.manager.readListFile());
                    }
                    // Low storage ends run() here after posting the dialog, whose listeners finish
                    // the activity.
                    if (isStorageShort()) {
                        showLowStorageDialog();
                        return;
                    } else {
                        // The required size in megabytes replaces xxxMB. message is set before
                        // FinishDialog is posted, and run() does not wait, going straight on to
                        // the monitor loop.
                        this.message = ("ゲームをプレイするにはデータのダウンロードが必要です。\nダウンロードの際は大量の通信が発生しますのでWi-Fi接続を推奨いたします。\nデータ保存領域に xxxMBの空き容量が必要です。\n").replace("xxxMB", String.valueOf(Long.toString(FileDownloader.toMegabytes(totalSize))) + "MB");
                        this.manager.handler.post(new FinishDialog(this));
                    }
                } else {
                    // Without a handler no prompt can be shown, so run() ends.
                    return;
                }
            } else {
                this.manager.task = null;
                System.gc();
                this.running = false;
                return;
            }
        } else {
            // Selection loop: each pass runs the current step, then sleeps 100 ms unless done is
            // set. It ends when done is set or when active is cleared outside a wait.
            this.active = true;
            while (this.active) {
                try {
                    boolean prompt = false;
                    boolean done = false;
                    switch (this.step) {
                        case 0:
                            // Step 0 clears the label and moves to step 1.
                            this.step = 0;
                            this.currentName = "";
                            FileDownloader.getAvailableSpace();
                            this.step = 1;
                            break;
                        case 1:
                            // Step 1 re-checks the checksum, posts ConfirmDownloadRunnable and
                            // waits. With hasData it selects index 1 and its label, then moves to
                            // step 7.
                            this.hasData = this.manager.verifyChecksum();
                            if (this.manager.handler != null) {
                                this.dialog = null;
                                this.message = "ゲームをプレイするにはデータのダウンロードが必要です。\nダウンロードの際は大量の通信が発生しますのでWi-Fi接続を推奨いたします。\n";
                                this.manager.handler.post(new ConfirmDownloadRunnable(this));
                                prompt = true;
                            }
                            if (prompt) {
                                if (!awaitCancel()) {
                                    done = true;
                                } else if (this.hasData) {
                                    this.selectedIndex = 1;
                                    this.manager.setListIndex(this.selectedIndex);
                                    CharSequence[] listItems = FileDownloader.getDownloadSizeLabels();
                                    // A null label array stops the flow: done is set and step
                                    // becomes 7, not 11, so run() returns after the loop.
                                    if (listItems == null) {
                                        Logger.debug("string.xml の定義に誤りがあります");
                                        this.running = false;
                                        done = true;
                                    } else {
                                        this.currentName = (String) listItems[this.selectedIndex];
                                    }
                                    this.step = 7;
                                }
                            }
                            // active is restored after each wait so the loop and the next
                            // awaitCancel keep working.
                            this.active = true;
                            break;
                        case 4:
                            // Step 4 posts DownloadListRunnable and waits; it does not change step
                            // itself.
                            if (this.manager.handler != null) {
                                this.dialog = null;
                                this.manager.handler.post(new DownloadListRunnable(this));
                                prompt = true;
                            }
                            if (prompt) {
                                done = !awaitCancel();
                            }
                            this.active = true;
                            break;
                        case 7:
                            // Step 7 rereads the list and drops the task; with no previous
                            // download, it shows DownloadErrorDialog and ends.
                            this.manager.readListFile();
                            this.manager.task = null;
                            System.gc();
                            if (!this.manager.hasDownloaded()) {
                                this.active = true;
                                this.activity.deleteFile(this.manager.listFileName);
                                if (showPromptDialog()) {
                                    awaitCancel();
                                    this.running = false;
                                    done = true;
                                }
                            }
                            // step becomes 8 even when done is set; since 8 is not 11, run() then
                            // returns.
                            this.step = 8;
                            break;
                        case 8:
                            // Step 8 refreshes freeSpace and compares it with the current slot's
                            // download size using <=. Example: 200,000,000 free against a
                            // 200,000,000 slot shows NoSpaceDialog.
                            this.manager.freeSpace = FileDownloader.getAvailableSpace();
                            if (this.manager.freeSpace <= AdvActivity.getDownloadSize(AdvActivity.getCurrentSlot())) {
                                prompt = false;
                                if (this.manager.handler != null) {
                                    this.dialog = null;
                                    this.manager.handler.post(new NoSpaceDialog(this, ("ゲームプレイに必要なデータをダウンロードするための空き容量が不足しています。データ保存領域に xxxMBの空き容量が必要です。\n(現在の空き容量 yyyMB)\n").replace("xxxMB", String.valueOf(Long.toString(FileDownloader.toMegabytes(AdvActivity.getDownloadSize(AdvActivity.getCurrentSlot())))) + "MB").replace("yyyMB", String.valueOf(Long.toString(FileDownloader.toMegabytes(FileDownloader.getAvailableSpace()))) + "MB")));
                                    prompt = true;
                                }
                                if (prompt) {
                                    done = !awaitCancel();
                                }
                                this.active = true;
                                break;
                            }
                            prompt = false;
                            // With enough space, the list total decides between the low-storage
                            // dialog and ConfirmDownloadDialog; step is not changed here.
                            if (this.manager.handler != null) {
                                this.dialog = null;
                                this.manager.readListFile();
                                if (isStorageShort()) {
                                    prompt = showLowStorageDialog();
                                } else {
                                    this.manager.handler.post(new ConfirmDownloadDialog(this));
                                    prompt = true;
                                }
                            }
                            if (prompt) {
                                done = !awaitCancel();
                            }
                            this.active = true;
                            break;
                        // Step 11 is the only exit that leads on to the download monitor.
                        case 11:
                            done = true;
                            break;
                        default:
                            break;
                    }
                    // Not done: sleep 100 ms and run the current step again.
                    if (!done) {
                        Thread.sleep(100);
                        Thread.yield();
                        continue;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    continue;
                }
                break;
            }
            // Any end other than step 11 returns without downloading.
            if (this.step != 11) {
                return;
            }
        }
        Logger.error("listfileを参照しダウンロード");
        SystemClock.elapsedRealtime();
        // Monitor loop: while active, it polls manager.task every 100 ms. When the task has both
        // allDone and finished, active is cleared and the result is checked below.
        while (true) {
            if (this.active) {
                if (this.manager.task == null) {
                    continue;
                }
                if (!this.manager.task.allDone || !this.manager.task.finished) {
                    // Cancelled and finished: drop the task and post InterruptedDialog; polling
                    // goes on until active is cleared or a new task appears.
                    if (this.manager.task.cancelled && this.manager.task.finished) {
                        this.manager.task = null;
                        System.gc();
                        if (this.manager.handler != null) {
                            this.dialog = null;
                            this.manager.handler.post(new InterruptedDialog(this));
                        }
                        this.manager.task = null;
                    } else if (!this.manager.task.allDone && this.manager.task.finished) {
                        this.manager.task = null;
                        System.gc();
                        showDownloadErrorDialog();
                    } else {
                        // Still transferring: a cancel ends the loop; otherwise the downloaded
                        // byte count feeds updateSpeed and the average speed is read back.
                        if (this.cancelled) {
                            this.active = false;
                            this.running = false;
                            break;
                        }
                        long onetimeRead = this.manager.task.getDownloaded();
                        this.manager.updateSpeed(onetimeRead);
                        long speed = this.manager.getAverageSpeed();
                        this.manager.task.getTotalSize();
                        this.manager.task.getDownloaded();
                        if (speed > 0) {
                            SystemClock.elapsedRealtime();
                        }
                    }
                    try {
                        Thread.sleep(100);
                        Thread.yield();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // Success: stop polling and fall through to the result check.
                this.active = false;
            }
            // Ends without a result dialog when the task is gone, incomplete or cancelled.
            if (this.manager.task == null || !this.manager.task.allDone || !this.manager.task.finished || this.cancelled) {
                this.running = false;
                break;
            }
            this.active = true;
            // Posts DownloadRunnable and waits; then it posts DamagedDataDialog when
            // isForceDownload() is true, otherwise CompleteDialog, and waits again.
            this.manager.handler.post(new DownloadRunnable(this));
            if (awaitCancel()) {
                if (this.cancelled) {
                    this.running = false;
                    break;
                }
                this.active = true;
                if (this.manager.isForceDownload()) {
                    if (this.manager.handler != null) {
                        this.dialog = null;
                        this.manager.handler.post(new DamagedDataDialog(this));
                    }
                } else if (this.manager.handler != null) {
                    this.dialog = null;
                    this.manager.handler.post(new CompleteDialog(this));
                }
                if (awaitCancel()) {
                    // Only after the second wait is released does FileDownloader.running become
                    // true.
                    FileDownloader.running = true;
                    this.running = false;
                }
            }
            break;
        }
    }

    public final void start() {
        // Set before the thread starts, so isRunning() is true as soon as start() returns.
        this.running = true;
        super.start();
    }
}
