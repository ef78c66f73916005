/*
 * An abstract Android activity base that turns numeric engine messages into dialogs, toasts and
 * child activities, builds and dispatches the options menu for the current scene, and manages the
 * download slot files in the local files directory. Static fields hold the scene phase, current
 * slot and a shared download list, so every instance sees the same values; the phase and slot
 * setters take the class lock. onActivityResult sends font request codes 272 and 273 to the system
 * settings and forwards every other code to the config panel, webview and LoadSaveActivity.
 * Back-key presses walk a priority chain that ends in an exit dialog, and menu-key presses are
 * timed against a 250 ms threshold. onCreate must run before onDestroy, because onDestroy nulls
 * the shared download list and only onCreate makes a new one.
 */
package jp.co.sellenix.advsys.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import jp.co.sellenix.advsys.AdvMachine;
import jp.co.sellenix.advsys.advconfig.ConfigAnimations;
import jp.co.sellenix.advsys.advconfig.ConfigView;
import jp.co.sellenix.advsys.advconfig.FontConfigEntry;
import jp.co.sellenix.advsys.advconfig.FontResultHandler;
import jp.co.sellenix.advsys.advconfig.PausableTask;
import jp.co.sellenix.advsys.backlog.BacklogTask;
import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SystemSettings;
import jp.co.sellenix.androidlib.Activity;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.R;
import jp.co.sellenix.androidlib.download.FileDownloadList;
import jp.co.sellenix.androidlib.download.FileDownloader;
import jp.co.sellenix.androidlib.d.FrameScheduler;
import jp.co.sellenix.androidlib.util.Logger;
import jp.co.sellenix.androidlib.util.checksum.Md5CheckTask;

/**
 * Because the fields below are static, two live instances share one phase, one slot and one
 * download list.
 */
public abstract class AdvActivity extends Activity {
    /**
     * Read and written only through the synchronized getSceneState and setSceneState. Menu
     * building and several menu items branch on it. It starts at InLogo.
     */
    private static SceneState phase = SceneState.InLogo;
    public static boolean dataPortEnabled = true;
    public static boolean purchaseEnabled = false;
    /**
     * setCurrentSlot writes it under the class lock, and getCurrentFileName maps it through
     * getFileName. A value outside 0..9 therefore yields a null file name.
     */
    public static int currentSlot = 0;
    /**
     * Shared by getDownloadSize, proceed and setDownloadFile. onDestroy resets and nulls it, and
     * onCreate replaces it when it is null. getDownloadSize reports -1 while it is null.
     */
    public static FileDownloadList downloadList = new FileDownloadList();
    public static boolean pendingFlag = false;
    /**
     * Time in milliseconds of the last recorded menu-key press; 0 means none is pending. onKeyDown
     * and onKeyUp compare the current time against it using a 250 ms threshold.
     */
    private static long lastMenuKeyTime = 0L;
    private ConfigView configView = null;
    private FontResultHandler configPanel = null;
    public View overlayView = null;
    private Thread workerThread = null;
    public Runnable pendingAction = null;
    public volatile boolean busy = false;
    /**
     * Text of the notice dialog shown for message code 15. setPopup sets it.
     */
    public String message = new String();
    public boolean dismissed = false;
    /**
     * popupController is rebuilt on each setPopup call. menuController is created in onCreate and
     * nulled in onDestroy, so every use of either is guarded by a null check.
     */
    AdvOverlay popupController = null;
    AdvOverlay menuController = null;
    public Runnable backHandler = new AdvPollTask(this);
    /**
     * Set to this whenever an exit dialog is shown and cleared by the static resetState helper.
     */
    Activity activeActivity = null;
    /**
     * Holds the exit or return-to-title dialog while it is shown. The static onDialogClosed helper
     * clears it.
     */
    AlertDialog currentDialog = null;
    /**
     * Reset to 0 each time the back-key exit dialog is built.
     */
    int dialogState = 0;

    public AdvActivity() {
        super(new AdvSysTask());
    }

    public static synchronized SceneState getSceneState() {
        return phase;
    }

    /**
     * Loads the named list into the shared download list from the local files path. Between
     * onDestroy and the next onCreate, downloadList is null, so this call throws
     * NullPointerException.
     */
    public static void setDownloadFile(String paramString) {
        FileDownloadList localFileDownloadList = downloadList;
        String str1 = AppState.localFilesPath;
        String str2 = AppState.localFilesPath;
        localFileDownloadList.loadList(str1, paramString);
    }

    /**
     * Builds a cancelable dialog with a single OK button and its own cancel and dismiss listeners.
     * Each call adds one UI reference through AppState.pushUiRef after the dialog is shown.
     */
    private void showErrorDialog(String title, String message) {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
        localBuilder.setTitle(title).setMessage(message).setCancelable(true).setPositiveButton("OK", new NoopClickListener(this));
        localBuilder.setOnCancelListener(new CancelDismissListener(this));
        AlertDialog localAlertDialog = localBuilder.create();
        localAlertDialog.setOnDismissListener(new FinishOnDismissListener(this));
        localAlertDialog.show();
        AppState.pushUiRef();
    }

    /**
     * Wraps text in an anchor pointing at url. Because the TextView uses LinkMovementMethod,
     * tapping the text follows the link. Html.fromHtml interprets any markup contained in text or
     * url. The dialog cannot be cancelled, so only OK closes it, and it adds one UI reference.
     */
    private void showLinkDialog(String title, String text, String url) {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
        localBuilder.setTitle(title);
        TextView localTextView = new TextView(this);
        localTextView.setMovementMethod(LinkMovementMethod.getInstance());
        localTextView.setText(Html.fromHtml("<a href=\"" + url + "\">" + text + "</a>"));
        localBuilder.setView(localTextView);
        localBuilder.setCancelable(false);
        localBuilder.setPositiveButton("OK", new CloseClickListener(this));
        localBuilder.setOnCancelListener(new CloseCancelListener(this));
        AlertDialog localAlertDialog = localBuilder.create();
        localAlertDialog.setOnDismissListener(new AdvDismissListener2(this));
        localAlertDialog.show();
        AppState.pushUiRef();
    }

    public static synchronized void setSceneState(SceneState s) {
        phase = s;
    }

    public static synchronized void setCurrentSlot(int i) {
        currentSlot = i;
    }

    /**
     * Unlike the error and link dialogs, this one registers no dismiss listener and pushes no UI
     * reference. It cannot be cancelled, so only OK closes it.
     */
    private void showInfoDialog(String title, String message) {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
        localBuilder.setTitle(title);
        localBuilder.setMessage(message);
        localBuilder.setCancelable(false);
        localBuilder.setPositiveButton("OK", new IgnoreClickListener(this));
        localBuilder.create().show();
    }

    /**
     * Static so that listener classes holding this activity can clear the current dialog
     * reference.
     */
    static void onDialogClosed(AdvActivity paramAdvActivity) {
        paramAdvActivity.currentDialog = null;
    }

    /**
     * Checks for the converted form of a slot's file; for example, a slot named "a.org" is tested
     * as "a.txt". getFileName returns null for an index outside 0..9 or when there is no app
     * context, and replace then throws NullPointerException.
     */
    public static boolean hasTextFile(int index) {
        String str1 = getFileName(index);
        String str2 = str1.replace(".org", ".txt");
        File localFile = new File(AppState.localFilesPath, str2);
        return (localFile.exists()) && (!localFile.isDirectory());
    }

    /**
     * Returns true only when the .org file existed and the rename succeeded. A missing file or a
     * directory gives false without logging. Being static synchronized, it shares the class lock
     * with setSceneState and getCurrentFileName.
     */
    public static synchronized boolean renameOrgToTxt(int index) {
        boolean i = false;
        String str1 = getFileName(index);
        File localFile = new File(AppState.localFilesPath, str1);
        if ((localFile.exists()) && (!localFile.isDirectory())) {
            // String.replace swaps every occurrence of ".org", not only a trailing one; for
            // example, "x.org.org" becomes "x.txt.txt".
            String str2 = str1.replace(".org", ".txt");
            if (!localFile.renameTo(new File(AppState.localFilesPath, str2))) {
                Logger.debug("renameTo()の失敗" + str1);
            } else
                i = true;
        }
        return i;
    }

    /**
     * The ten resource ids define slots 0..9, and the value is trimmed. The result is null for a
     * negative index, an index of 10 or more, or a missing app context; for example, index 3 reads
     * downloadList3. The cast requires the resource text to be a plain String rather than styled
     * text.
     */
    public static String getFileName(int index) {
        String s = null;
        int[] arrayOfInt = {R.string.downloadList0, R.string.downloadList1, R.string.downloadList2, R.string.downloadList3, R.string.downloadList4, R.string.downloadList5, R.string.downloadList6, R.string.downloadList7, R.string.downloadList8, R.string.downloadList9};
        if (index >= 0) {
            if (index < arrayOfInt.length) {
                if (AppState.appContext != null) {
                    s = ((String) AppState.appContext.getResources().getText(arrayOfInt[index])).trim();
                }
            }
        }
        return s;
    }

    static void resetState(AdvActivity paramAdvActivity) {
        paramAdvActivity.activeActivity = null;
    }

    /**
     * Returns -1 for an index outside the counted slots, or when neither the .org nor the .txt
     * file exists. It prefers the .org name and otherwise uses the .txt name. If the shared list's
     * countRemainingBytes accepts the name, the result is the list's totalSize; otherwise, or
     * while the list is null, it is -1.
     */
    public static long getDownloadSize(int index) {
        long l1;
        if ((index >= 0) && (countSlots() > index)) {
            String s = null;
            s = getFileName(index);
            File localFile = new File(AppState.localFilesPath, s);
            boolean i = (localFile.exists()) && (!localFile.isDirectory());
            if (i) s = getFileName(index);
            else {
                if (!hasTextFile(index)) {
                    return -1L;
                }
                s = getFileName(index);
                if ((s != null) && (s.length() > 0)) s = s.replace(".org", ".txt");
            }
            if (downloadList == null) l1 = -1L;
            else if ((downloadList.countRemainingBytes(AppState.localFilesPath, AppState.sdDataPath, s)) && (downloadList != null))
                l1 = downloadList.totalSize.longValue();
            else
                l1 = -1L;
        } else {
            l1 = -1L;
        }
        return l1;
    }

    /**
     * Reloads the shared download list for the current slot's file, then runs an Md5CheckTask over
     * its entries with an ErrorDialogHandler callback. It is static so that listener classes can
     * start it for a given activity.
     */
    static void proceed(AdvActivity paramAdvActivity) {
        FileDownloadList localFileDownloadList = downloadList;
        String str1 = AppState.localFilesPath;
        String str2 = AppState.localFilesPath;
        String str3 = getCurrentFileName();
        localFileDownloadList.loadList(str1, str3);
        Md5CheckTask localMd5CheckTask = new Md5CheckTask(paramAdvActivity, true, downloadList.getEntries());
        localMd5CheckTask.setCallback(new ErrorDialogHandler(paramAdvActivity));
        Void[] arrayOfVoid = new Void[0];
        localMd5CheckTask.execute(arrayOfVoid);
    }

    public static int getCurrentSlot() {
        return currentSlot;
    }

    public static synchronized String getCurrentFileName() {
        return getFileName(currentSlot);
    }

    /**
     * Checks slot 1 only. If its .txt file already exists, the result is true without any size
     * check. Otherwise a fresh list must accept the .org name, and the size from
     * getDownloadSize(1) must be strictly below the free space. Example: 500 bytes free and a size
     * of 500 gives false, and the shortfall 0 is logged.
     */
    public static boolean ensureDownloadSpace() {
        boolean localBoolean = true;
        String str1 = getFileName(1);
        String str2 = str1.replace(".org", ".txt");
        File localFile = new File(AppState.localFilesPath, str2);
        if ((!localFile.exists()) || (localFile.isDirectory())) {
            FileDownloadList localFileDownloadList = new FileDownloadList();
            if (!localFileDownloadList.countRemainingBytes(AppState.localFilesPath, AppState.sdDataPath, str1)) {
                localBoolean = false;
            } else {
                long l1 = FileDownloader.getAvailableSpace();
                // getDownloadSize uses the shared list, not the local one built above. It returns
                // -1 when that list is null, which always passes the comparison below.
                long l2 = getDownloadSize(1);
                localFileDownloadList.reset();
                if (l2 < l1)
                    Logger.error("DownLoad 許可 " + l1 + " ,downloadsize " + l2);
                else {
                    Logger.error("空き容量不足　" + (l2 - l1));
                    localBoolean = false;
                }
            }
        }
        return localBoolean;
    }

    /**
     * Scans the slots in order and stops at the first empty name. It returns the highest index
     * whose .txt file exists. Example: names in 0..4 with .txt files for 0 and 2 gives 2. The
     * result is 0 both when no file exists and when only slot 0 has one.
     */
    public static int findLastDownloadedIndex() {
        int i = 0;
        int[] arrayOfInt = {R.string.downloadList0, R.string.downloadList1, R.string.downloadList2, R.string.downloadList3, R.string.downloadList4, R.string.downloadList5, R.string.downloadList6, R.string.downloadList7, R.string.downloadList8, R.string.downloadList9};
        if (AppState.appContext != null)
            for (int j = 0; j < arrayOfInt.length; j++) {
                String str1 = ((String) AppState.appContext.getResources().getText(arrayOfInt[j])).trim();
                if ((str1 == null) || (str1.length() <= 0)) break;
                String str2 = str1.replace(".org", ".txt");
                File localFile = new File(AppState.localFilesPath, str2);
                if ((localFile.exists()) && (!localFile.isDirectory())) i = j;
            }
        return i;
    }

    /**
     * Counts the leading non-empty names, so a gap ends the count. Example: 0 and 1 named, 2 empty
     * and 3 named gives 2. With no app context the count is 0, which makes getDownloadSize reject
     * every index.
     */
    public static int countSlots() {
        int i = 0;
        int[] arrayOfInt = {R.string.downloadList0, R.string.downloadList1, R.string.downloadList2, R.string.downloadList3, R.string.downloadList4, R.string.downloadList5, R.string.downloadList6, R.string.downloadList7, R.string.downloadList8, R.string.downloadList9};
        if (AppState.appContext != null)
            for (int j = 0; j < arrayOfInt.length; j++) {
                String str = ((String) AppState.appContext.getResources().getText(arrayOfInt[j])).trim();
                if ((str == null) || (str.length() <= 0)) break;
                i++;
            }
        return i;
    }

    /**
     * Returns whether the popup was active before the call. hide runs even when the popup is
     * inactive.
     */
    private boolean dismissPopupIfShown() {
        boolean show = false;

        if (popupController != null) {
            show = popupController.isActive();
            popupController.hide();
        }
        return show;
    }

    /**
     * Does nothing before onCreate creates menuController or after onDestroy clears it.
     */
    public final void bindMenuView(View view, Runnable r) {
        if (menuController != null) {
            menuController.attach(view, r);
        }
    }

    /**
     * Replaces any earlier popup overlay. The message is the text that message code 15 later
     * shows.
     */
    public final void setPopup(View view, Runnable r, String msg) {
        message = msg;
        popupController = new AdvOverlay(this, view, r);
    }

    /**
     * Handles one-argument message codes. It returns true for every code listed below and false
     * for any other code.
     */
    @Override
    protected final boolean onFirstMessage(int arg1) {
        boolean b;
        b = false;
        switch (arg1) {
            case 10:
                // Code 10 closes the popup, the overlay menu and the options menu together.
                dismissPopupIfShown();
                hideMenu();
                closeOptionsMenu();
                b = true;
                break;
            case 1:
                BacklogTask.resetState();
                b = true;
                break;
            case 2:
                PausableTask.resetState();
                b = true;
                break;
            case 3:
            case 4: {
                // VMAdvSys.ADV_UI_REQUEST_SAVE / _LOAD open the slot list (mode 2 = save with the
                // current snapshot, 1 = load). Its result 258 pops the UI reference again.
                Intent localIntent = new Intent(this, LoadSaveActivity.class);
                localIntent.putExtra("mode", (arg1 == 3) ? 2 : 1);
                if (arg1 == 3) {
                    localIntent.putExtra("save_data", AdvMachine.getTypeOrdinals());
                }
                // The reference pushed here is the one that request 258 releases, as the comment
                // above states.
                AppState.pushUiRef();
                startActivityForResult(localIntent, 258);
                b = true;
                break;
            }
            case 5:
                openOptionsMenu();
                b = true;
                break;
            case 14:
                showPopup();
                b = true;
                break;
            case 15: {
                // Code 15 shows the text stored by setPopup, with OK and cancel buttons, and the
                // back key cancels it. Unlike the other cancelable dialogs, no UI reference is
                // pushed.
                AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
                String s = message;
                localBuilder.setTitle("お知らせ").setMessage(s).setCancelable(true).setPositiveButton("OK", new ActionClickListener(this)).setNegativeButton("キャンセル", new DismissClickListener(this));
                localBuilder.setOnCancelListener(new DismissCancelListener(this));
                AlertDialog localAlertDialog = localBuilder.create();
                localAlertDialog.setOnDismissListener(new NoopDismissListener(this));
                localAlertDialog.show();
                b = true;
                break;
            }
            case 20: {
                CharSequence userMessage = getText(R.string.code20Title);
                CharSequence errorDetail = getText(R.string.code20Message);
                showInfoDialog(userMessage.toString(), errorDetail.toString());
                b = true;
                break;
            }
            case 21: {
                CharSequence userMessage = getText(R.string.code21Title);
                CharSequence errorDetail = getText(R.string.code21Message);
                showInfoDialog(userMessage.toString(), errorDetail.toString());
                b = true;
                break;
            }
            case 88: {
                // Only fontIndex 1 or 2 selects an archive from the table; for example, 2 gives
                // "ipam00302.zip". Index 0, the user-font index 3 and any other value start no
                // download. Request 272 returns to onActivityResult.
                int index = SaveData.getInstance().settings.fontIndex;
                if ((index > 0) && (index <= 2)) {
                    String[] arrayOfString = {"", "ipag00302.zip", "ipam00302.zip", "./"};
                    Intent localIntent = new Intent(this, FontLoader.class);
                    localIntent.putExtra("DOWNLOAD_FILE", "フォント");
                    localIntent.putExtra("DOWNLOAD_FILENAME", arrayOfString[index]);
                    localIntent.putExtra(FontLoader.downloadDirectoryKey, "/fonts");
                    startActivityForResult(localIntent, 272);
                    b = true;
                }
                b = true;
                break;
            }
            case 89: {
                // Starts the file chooser in the folder of the stored font path. Example:
                // "/x/y/a.ttf" starts in "/x/y". It falls back to the sd root when the path has no
                // slash or the folder is missing. The pattern accepts names ending ".ttf" or
                // ".TTF" but not mixed case such as ".Ttf".
                Intent localIntent = new Intent(this, Directory.class);
                String str = AppState.sdRootPath;
                SaveData localSaveData2 = SaveData.getInstance();
                SystemSettings localSystemSettings1 = localSaveData2.settings;
                String systemSettings = localSystemSettings1.fontPath;
                if (systemSettings != null) {
                    int index = systemSettings.lastIndexOf("/");
                    if (index >= 0) {
                        str = systemSettings.substring(0, index);
                        if (new File(str).exists() != true) str = AppState.sdRootPath;
                    }
                }
                localIntent.putExtra("PATH", str);
                localIntent.putExtra("EXTENSION", ".+\\.(TTF|ttf)$");
                startActivityForResult(localIntent, 273);
                b = true;
                break;
            }
            case 90: {
                // Starts the download thread only when a downloader exists and is not already
                // working. Otherwise the code is consumed with no effect.
                FileDownloader thread = getFileDownloader();
                if (thread != null) {
                    if (!thread.isWorking()) {
                        thread.startDownloadThread();
                    }
                }
                b = true;
                break;
            }
            case 91:
            case 92: {
                // Codes 91 and 92 show the same error dialog.
                CharSequence userMessage = getText(R.string.code91Title);
                CharSequence errorDetail = getText(R.string.code91Message);
                showErrorDialog(userMessage.toString(), errorDetail.toString());
                b = true;
                break;
            }
            case 100: {
                // Only checker statuses 1 and 2 select a link. Any other status, or a null checker,
                // shows nothing but still reports handled.
                if (checker != null) {
                    if (checker.getStatus() == 1) {
                        CharSequence userMessage = getText(R.string.linkDialogTitle);
                        String s1 = getText(R.string.linkMessagePrefix).toString();
                        String s2 = getText(R.string.linkUrlType1).toString();
                        showLinkDialog(userMessage.toString(), s1 + s2, s2);
                        b = true;
                    } else if (checker.getStatus() == 2) {
                        CharSequence userMessage = getText(R.string.linkDialogTitle);
                        String s1 = getText(R.string.linkMessagePrefix).toString();
                        String s2 = getText(R.string.linkUrlType2).toString();
                        showLinkDialog(userMessage.toString(), s1 + s2, s2);
                        b = true;
                    }
                }
                b = true;
                break;
            }
            case 93: {
                // Toasts for codes 93 to 95 use AppState.activity as their context rather than
                // this activity.
                Toast.makeText(AppState.activity, getText(R.string.code93Toast), Toast.LENGTH_LONG).show();
                b = true;
                break;
            }
            case 94: {
                Toast.makeText(AppState.activity, getText(R.string.code94Toast), Toast.LENGTH_LONG).show();
                b = true;
                break;
            }
            case 95: {

                Toast.makeText(AppState.activity, getText(R.string.code95Toast), Toast.LENGTH_LONG).show();
                b = true;
                break;
            }
            case 99: {
                finish();
                b = true;
                break;
            }
            case 101: {

                CharSequence userMessage = getText(R.string.confirmTitle);
                CharSequence errorDetail = getText(R.string.code101Message);
                showErrorDialog(userMessage.toString(), errorDetail.toString());
                b = true;
                break;
            }
            case 102: {

                String s3 = getText(R.string.confirmTitle).toString();
                String s4 = getText(R.string.code102Message).toString();
                // Sets AppState.uiStateCode to -1 before asking. Because the dialog cannot be
                // cancelled, the back key cannot skip the yes/no choice. One UI reference is
                // added.
                AppState.uiStateCode = -1;
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setTitle(s3).setMessage(s4).setCancelable(false).setPositiveButton("はい", new SetFlagOneClickListener(this)).setNegativeButton("いいえ", new SetFlagZeroClickListener(this));
                alertBuilder.create().show();
                AppState.pushUiRef();
                b = true;
                break;
            }
        }
        return b;
    }

    @Override
    protected final boolean onCustomMessage(int arg1, int arg2, Object arg3) {
        boolean b = true;
        switch (arg1) {
            case 11:
                String[] arrayOfString2 = (String[]) arg3;
                String s1 = arrayOfString2[0];
                if (s1 == null)
                    s1 = getText(R.string.defaultMessageTitle).toString();
                String s2 = arrayOfString2[1];
                showInfoDialog(s1, s2);
                break;
            case 12:
                String[] arrayOfString1 = (String[]) arg3;
                String s3 = arrayOfString1[0];
                if (s3 == null)
                    s3 = getText(R.string.defaultMessageTitle).toString();
                String s4 = arrayOfString1[1];
                showErrorDialog(s3, s4);
                break;
            case 13: {
                String s5 = (String) arg3;
                // arg2 equal to 0 selects a long toast; any other value selects a short one.
                Toast.makeText(this, s5, arg2 == 0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                break;
            }

        }
        return b;
    }

    /**
     * Returns false while no overlay menu exists.
     */
    public final boolean isMenuActive() {
        boolean show = false;
        if (menuController != null) {
            show = menuController.isActive();
        }
        return show;
    }

    public final void showMenu() {
        if (menuController != null) {
            menuController.show();
        }
    }

    public final void hideMenu() {
        if (menuController != null) {
            menuController.hide();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // In debug mode, back-key down events are swallowed here, while back-key up events still
        // continue. When no UI is active, FrameScheduler gets the first chance at each down or up
        // event. Unhandled events, and every event while UI is active, go to the base class.
        if (AppState.debugMode && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        if (!AppState.isUiActive()) {
            FrameScheduler localFrameScheduler = FrameScheduler.instance();
            int action = event.getAction();
            int keyCode = event.getKeyCode();
            if (action == KeyEvent.ACTION_DOWN) {
                boolean handled = localFrameScheduler.onKeyDown(keyCode, event);

                if (handled) return true;
            } else if (action == KeyEvent.ACTION_UP) {
                boolean handled = localFrameScheduler.onKeyUp(keyCode, event);
                if (handled) return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected final void onResumeAllowed() {
        // Restores both overlays after the base resume handling has run.
        super.onResumeAllowed();
        if (menuController != null) {
            menuController.restore();
        }
        if (popupController != null) {
            popupController.restore();
        }
    }

    @Override
    protected final void onPauseChecker()
    {
        super.onPauseChecker();

        // A pending suspend save is written only when not locked. The flag is cleared only after
        // the save, so while locked the request stays pending for a later pause.
        if ((!AppState.locked) && (SaveDataManager.requestPending)) {
            SaveDataManager.saveSuspendData();
            SaveDataManager.requestPending = false;
        }
        if (menuController != null) {
            menuController.suspend();
        }
        if (popupController != null) {
            popupController.suspend();
        }
    }

    public final void showPopup() {
        if (popupController != null) {
            popupController.show();
        }
    }

    /**
     * Request codes 512 and 528 are ignored. Codes 272 and 273 update the font settings. Every
     * other code, including 258 from the save and load screen, is offered to the config panel,
     * webview and LoadSaveActivity in turn.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        SaveData localSaveData1;
        SystemSettings localSystemSettings2;
        switch (requestCode) {
            case 512:
                break;
            case 528:
                break;
            case 272:
                localSaveData1 = SaveData.getInstance();
                localSystemSettings2 = localSaveData1.settings;
                if (resultCode == Activity.RESULT_OK) {
                    // On success the new font choice is kept and only logged. In debug mode, data
                    // must carry DOWNLOAD_FILE, or the toString call throws.
                    if (AppState.debugMode) Logger.info("フォントファイル[" + data.getCharSequenceExtra("DOWNLOAD_FILE").toString() + "]" + "ダウンロード完了＆「使ういますか？」→Yes");
                } else
                    localSystemSettings2.load();
                localSystemSettings2.applyAll();
                break;
            case 273: {
                SaveData localSaveData2 = SaveData.getInstance();
                SystemSettings localSystemSettings1 = localSaveData2.settings;
                if (resultCode == Activity.RESULT_OK) {
                    Intent localIntent = data;
                    String str4 = localIntent.getCharSequenceExtra("FILEPATH").toString();
                    localSystemSettings1.fontPath = str4;
                    // Index 3 matches the "./" entry of the code 88 table and lies outside the
                    // 1..2 range that triggers a download.
                    localSystemSettings1.fontIndex = 3;
                    Logger.info("フォント：ユーザ選択[" + localSystemSettings1.fontPath + "]");
                } else {
                    localSystemSettings1.load();
                    Logger.info("フォント：ユーザ選択をキャンセル");
                }
                localSystemSettings1.applyAll();
                break;
            }
            default:
                FontResultHandler fontResultHandler = this.configPanel;
                fontResultHandler.onDownloadResult(requestCode, resultCode, data);
                webview.handleResult(requestCode);
                LoadSaveActivity.handleKey(requestCode);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The config view and panel are created before the overlay menu, so configPanel is ready
        // before any default request code can reach onActivityResult.
        this.configView = new ConfigView(this);
        this.configPanel = new FontResultHandler();
        // Font results for request 4 are handed on to the config panel.
        this.configPanel.callback = this.configView;
        // onDestroy of an earlier instance drops the shared list.
        if (downloadList == null) {
            downloadList = new FileDownloadList();
        }
        this.menuController = new AdvOverlay(this);
        // Clears any timestamp left by an earlier instance, so the first menu-key press here
        // starts a fresh timing.
        lastMenuKeyTime = 0L;
    }

    @Override
    protected void onDestroy() {
        dismissPopupIfShown();
        if (this.popupController != null) {
            this.popupController.hide();
            this.popupController = null;
        }
        if (this.menuController != null) {
            this.menuController.hide();
            this.menuController = null;
        }
        this.overlayView = null;

        // Stops the save workers and clears the UI state before the shared list is dropped.
        SaveDataManager.shutdownWorkers();

        AppState.setUiState(false);

        downloadList.reset();
        // After this the static list is null until the next onCreate makes a new one.
        downloadList = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int arg1, KeyEvent arg2) {
        int keyCode = arg1;
        KeyEvent event = arg2;
        FileDownloader thread = null;
        boolean bool1 = false;
        AlertDialog.Builder localBuilder = null;

        int action = event.getAction();

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (lastMenuKeyTime == 0L) {
                lastMenuKeyTime = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - lastMenuKeyTime > 250L) {
                bool1 = true;
            } else {
                lastMenuKeyTime = System.currentTimeMillis();
            }
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.isAltPressed()) && (!AppState.isUiActive())) {
            bool1 = true;
        } else if ((action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            thread = getFileDownloader();
            if ((thread != null) && (thread.isWorking())) {
                bool1 = true;
            } else if (getBackStack().executeTop()) {
                bool1 = true;
            } else if ((this.configPanel != null) && (this.configView.getVisibility() == View.VISIBLE)) {
                // Hide the config panel and write its values back into the settings
                FontResultHandler fontResultHandler = this.configPanel;
                // The listener removes the config view from the root once the hide animation ends.
                RemoveViewAnimationListener closeListener = new RemoveViewAnimationListener(getRoot(), this.configView);
                Animation animation = ConfigAnimations.createHideAnimation();
                animation.setAnimationListener(closeListener);
                fontResultHandler.callback.setAnimation(animation);
                fontResultHandler.callback.setVisibility(View.GONE);
                SystemSettings settings = SaveData.getInstance().settings;
                ArrayList list = fontResultHandler.callback.getSettings();
                // Each entry is mapped to an item id by its name. Ids 5 and 11, and any unknown
                // id, leave the settings unchanged.
                for (int i = 0; i < list.size(); i++) {
                    FontConfigEntry entry = (FontConfigEntry) list.get(i);
                    int itemId = ConfigView.indexOfName(entry.fileName);
                    int value = entry.size;
                    switch (itemId) {
                        case 1:
                            // The raw value and its converted form are stored together, so a
                            // change to speed must update both.
                            settings.speed = value;
                            settings.speedDelay = SystemSettings.speedToDelay(settings.speed);
                            break;
                        case 2:
                            settings.displayMode = value;
                            break;
                        case 3:
                            settings.textSpeedLevel = value;
                            break;
                        case 4:
                            settings.fontIndex = value;
                            break;
                        case 6:
                            settings.systemVolume = value;
                            break;
                        case 7:
                            settings.bgmVolume = value;
                            break;
                        case 8:
                            settings.seVolume = value;
                            break;
                        case 9:
                            settings.voiceVolume = value;
                            break;
                        case 10:
                            settings.effectVolume = value;
                            break;
                        case 12:
                            settings.optionValue = value;
                            break;
                        default:
                            break;
                    }
                }
                // Applies all the values written back above, then consumes the key.
                settings.applyAll();
                return true;
            } else {
                if ((this.popupController != null) && (this.popupController.isActive())) {
                    this.popupController.hide();
                    bool1 = true;
                } else if (isMenuActive()) {
                    hideMenu();
                    bool1 = true;
                } else if ((checker != null) && (checker.getStatus() == 240)) {
                    bool1 = true;
                } else {
                    localBuilder = new AlertDialog.Builder(this);
                    this.dialogState = 0;
                    this.activeActivity = this;
                    localBuilder.setTitle(getText(R.string.exitTitle).toString());

                    // Outside ADV the exit message is fixed. Inside ADV it depends on
                    // vsyncEnabled, and a different finish listener is used.
                    SceneState scene = getSceneState();
                    if (scene != SceneState.InADV) {
                        CharSequence text = getText(R.string.exitMessage).toString();
                        localBuilder.setMessage(text);
                        localBuilder.setPositiveButton("終了", new FinishActivityListener(this));
                    } else {
                        if (!AppState.vsyncEnabled) {
                            CharSequence text = getText(R.string.exitMessage);
                            localBuilder.setMessage(text.toString());
                        } else {
                            CharSequence text = getText(R.string.exitMessageInAdv);
                            localBuilder.setMessage(text.toString());
                        }
                        localBuilder.setPositiveButton("終了", new FinishActivityClickListener(this));
                    }
                    localBuilder.setNegativeButton("キャンセル", new ResetClickListener(this));
                    localBuilder.setOnKeyListener(new BackKeyListener(this));
                    AlertDialog localBuilder5;
                    this.currentDialog = localBuilder.create();
                    localBuilder5 = this.currentDialog;
                    localBuilder5.setOnDismissListener(new ReleaseDismissListener(this));
                    this.currentDialog.show();
                    // Marking the UI as active stops dispatchKeyEvent from forwarding keys to
                    // FrameScheduler while the dialog is open.
                    AppState.setUiState(true);
                    bool1 = true;
                }
            }
        } else {
            bool1 = super.onKeyDown(keyCode, event);
        }
        return bool1;
    }

    @Override
    public boolean onKeyUp(int arg1, KeyEvent arg2) {
        boolean ret = false;

        if (arg1 == KeyEvent.KEYCODE_MENU) {
            if (System.currentTimeMillis() - lastMenuKeyTime > 250L) {
                ret = true;
                lastMenuKeyTime = 0L;
            } else {
                lastMenuKeyTime = 0L;
            }
        }

        return ret ? true : super.onKeyUp(arg1, arg2);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.error("onLowMemory: メモリーがないよー");
        System.gc();
    }

    @Override
    public boolean onMenuOpened(int arg1, Menu arg2) {
        if (!AppState.fastSurface) {
            AppState.pushUiRef();
            Logger.info("メニューが開かれました[" + AppState.uiRefCount + "]");
            AppState.fastSurface = true;
        } else {
            Logger.info("すでにメニューが開かれています");
        }

        return super.onMenuOpened(arg1, arg2);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem arg1) {
        int itemId = arg1.getItemId();
        SceneState scene = null;
        switch (itemId) {
            case 0: {
                dismissPopupIfShown();
                SaveDataManager.start();
                break;
            }
            case 1: {
                dismissPopupIfShown();
                SaveDataManager.pause();
                break;
            }
            case 2: {
                dismissPopupIfShown();
                PausableTask.resetState();
                break;
            }
            case 3: {
                dismissPopupIfShown();
                BacklogTask.resetState();
                break;
            }
            case 4: {
                dismissPopupIfShown();
                webview.launch(this);
                break;
            }
            case 6: {
                // Returns to the title only after confirmation. The dialog is stored in
                // currentDialog and marks the UI active until its listeners act.
                dismissPopupIfShown();

                AlertDialog.Builder localBuilder3 = new AlertDialog.Builder(this);
                CharSequence localCharSequence4 = getText(R.string.returnToTitleTitle);
                localBuilder3.setTitle(localCharSequence4.toString());
                CharSequence localCharSequence5 = getText(R.string.returnToTitleMessage);
                localBuilder3.setMessage(localCharSequence5.toString());
                localBuilder3.setPositiveButton("はい", new ReturnToTitleListener(this));
                localBuilder3.setNegativeButton("いいえ", new AdvClickListener(this));
                localBuilder3.setOnKeyListener(new AdvKeyListener(this));
                this.currentDialog = localBuilder3.create();
                this.currentDialog.setOnDismissListener(new AdvCloseDismissListener(this));
                this.currentDialog.show();
                AppState.setUiState(true);
                break;
            }
            case 7: {
                // The app-exit dialog does not dismiss the popup first, unlike items 0 to 6.
                activeActivity = this;
                AlertDialog.Builder localBuilder2 = new AlertDialog.Builder(this);
                CharSequence localCharSequence2 = getText(R.string.exitTitle);
                localBuilder2.setTitle(localCharSequence2.toString());
                CharSequence localCharSequence3 = getText(R.string.exitMessage);
                localBuilder2.setMessage(localCharSequence3.toString());
                localBuilder2.setPositiveButton("終了", new AdvExitClickListener(this));
                localBuilder2.setNegativeButton("キャンセル", new AdvConfirmClickListener(this));
                localBuilder2.setOnKeyListener(new AdvBackKeyListener(this));
                this.currentDialog = localBuilder2.create();
                this.currentDialog.setOnDismissListener(new AdvDismissListener(this));
                this.currentDialog.show();
                AppState.setUiState(true);
                break;
            }
            case 8: {
                // Cancelable data-check prompt. "No" has no listener, so it only closes the
                // dialog.
                AlertDialog.Builder localBuilder1 = new AlertDialog.Builder(this);
                localBuilder1.setTitle(getText(R.string.dataCheckTitle).toString());
                localBuilder1.setMessage(getText(R.string.dataCheckMessage).toString());
                localBuilder1.setCancelable(true);
                localBuilder1.setPositiveButton("はい", new ProceedClickListener(this)).setNegativeButton("いいえ", null);
                localBuilder1.create().show();
                break;
            }
            case 9: {
                scene = getSceneState();
                // The purchase popup opens only on the title scene.
                if (scene == SceneState.InTitle) {
                    showPopup();
                }
                break;
            }
            case 10: {
                scene = getSceneState();
                // The import and export items act only on the title scene and only while
                // dataPortEnabled is set. The game loop is registered as the image listener before
                // the worker is stopped.
                if ((scene == SceneState.InTitle) && (dataPortEnabled)) {
                    SaveDataManager.setImageListener(getGameLoop());
                    SaveDataManager.stopImageWorker();
                }
                break;
            }
            case 11: {
                scene = getSceneState();
                if ((scene == SceneState.InTitle) && (dataPortEnabled)) {
                    SaveDataManager.setImageListener(getGameLoop());
                    SaveDataManager.stopDataWorker();
                }
                break;
            }


        }

        return true;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {

        if (AppState.fastSurface) {
            AppState.popUiRef();
            Logger.info("メニューが閉じられました[" + AppState.uiRefCount + "]");
            AppState.fastSurface = false;
        } else {
            Logger.info("すでにメニューが閉じられています");
        }

        super.onOptionsMenuClosed(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = true;

        super.onPrepareOptionsMenu(menu);

        SceneState phase = getSceneState();
        boolean disabled = AppState.locked;
        // Saving is disabled when getTypeOrdinals returns null, which is the same snapshot that
        // request code 3 sends to the save screen.
        boolean vmActive = (AdvMachine.getTypeOrdinals() == null);
        // The backlog item is disabled when runCommands returns false.
        boolean canRollback = !AdvMachine.runCommands();

        menu.clear();

        if (!AppState.debugMode) {
            if ((popupController == null) || (!popupController.isActive())) {
                if ((menuController == null) || (!menuController.isActive())) {

                    if (phase == SceneState.InADV) {
                        MenuItem savMenu = menu.add(0, 0, 0, "セーブ");
                        savMenu.setIcon(android.R.drawable.ic_menu_save);
                        if ((disabled) || (vmActive)) {
                            savMenu.setEnabled(false);
                        }
                    }

                    if ((phase == SceneState.InTitle) || (phase == SceneState.InADV)) {
                        MenuItem loadMenu = menu.add(0, 1, 0, "ロード");
                        loadMenu.setIcon(android.R.drawable.ic_menu_upload);
                        if (disabled) {
                            loadMenu.setEnabled(false);
                        }
                    }

                    if (phase == SceneState.InADV) {
                        MenuItem rollbackMenu = menu.add(0, 3, 0, "バックログ");
                        rollbackMenu.setIcon(android.R.drawable.ic_menu_recent_history);
                        if ((disabled) || (canRollback)) {
                            rollbackMenu.setEnabled(false);
                        }
                    }

                    if ((phase == SceneState.InTitle) || (phase == SceneState.InADV)) {
                        MenuItem configMenu = menu.add(0, 2, 0, "コンフィグ");
                        configMenu.setIcon(android.R.drawable.ic_menu_preferences);
                        if (disabled) {
                            configMenu.setEnabled(false);
                        }
                    }

                    MenuItem helpMenu = menu.add(0, 4, 0, "操作説明");
                    helpMenu.setIcon(android.R.drawable.ic_menu_info_details);

                    MenuItem r = null;
                    // On the title scene, purchase item 9 appears only with a popup and
                    // purchaseEnabled set. In that case data check 8 is added later, after the
                    // exit item. Example with both conditions and dataPortEnabled set: items are
                    // added in the order 1, 2, 4, 9, 7, 8, 10, 11.
                    if (phase == SceneState.InTitle) {
                        if ((popupController != null) && (purchaseEnabled)) {
                            r = menu.add(0, 9, 0, "プレイチケット購入");
                            r.setIcon(android.R.drawable.ic_input_get);
                        } else {
                            r = menu.add(0, 8, 0, "データチェック");
                            r.setIcon(android.R.drawable.ic_menu_agenda);
                        }
                    }

                    // Id 6 returns to the title inside ADV. Every other scene gets exit item 7
                    // instead.
                    if (phase == SceneState.InADV) {
                        menu.add(0, 6, 0, "タイトル画面へ戻る").setIcon(android.R.drawable.ic_menu_revert);
                    } else {
                        menu.add(0, 7, 0, "アプリ終了").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
                    }

                    if (phase == SceneState.InTitle) {
                        if ((popupController != null) && (purchaseEnabled)) {
                            menu.add(0, 8, 0, "データチェック").setIcon(android.R.drawable.ic_menu_agenda);
                        }
                        if (dataPortEnabled) {
                            menu.add(0, 10, 0, "セーブデータインポート").setIcon(android.R.drawable.ic_input_get);
                            menu.add(0, 11, 0, "セーブデータエクスポート").setIcon(android.R.drawable.ic_input_get);
                        }
                    }
                } else {
                    result = false;
                }
            }
        }

        return result;
    }
}
