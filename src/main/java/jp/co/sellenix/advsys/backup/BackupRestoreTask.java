/*
 * Runs a restore-from-backup flow on a polling worker loop. When the static requested flag is set,
 * it asks the user to confirm, lets them pick a .bak file from external storage, and asks again.
 * It then runs a first extract pass under a progress dialog. If internal free space covers the
 * bytes read plus a margin, it deletes the existing save slots, extracts the archive externally,
 * rescans the slots and, on success, reloads the save data. The worker and the UI thread
 * coordinate through waiting3 and confirmed: the worker posts a dialog, spins in waitForReply
 * until a dismiss listener clears waiting3, then reads confirmed.
 */
package jp.co.sellenix.advsys.backup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.ui.AdvUiCallback;
import jp.co.sellenix.advsys.ui.SelectDirectory;
import jp.co.sellenix.advsys.ui.SelectEntry;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.DeviceInfo;
import jp.co.sellenix.androidlib.ResourceIds;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.util.Logger;

public final class BackupRestoreTask extends ScreenBase {
	/**
	 * Written by the picker callback on the UI thread and read by the worker for both extract
	 * passes.
	 */
	public static String targetPath = new String();
	/**
	 * Nothing here sets it true; execute3 polls it and clears it whenever a request finishes, is
	 * declined or is abandoned.
	 */
	public static volatile boolean requested;
	/**
	 * Cleared at the start of execute3 and set true only after extractExternal succeeds and the
	 * saved settings are applied.
	 */
	public static volatile boolean succeeded;
	/**
	 * Static so the UI-thread runnable that builds the no-space message reads the same value the
	 * worker compared against.
	 */
	public static long freeSpace;
	public ZipReadTask reader;
	public String label;
	/**
	 * Set by this worker thread and cleared from the UI thread by dismiss listeners or reset,
	 * so it is volatile.
	 */
	volatile boolean waiting3;
	/**
	 * Cleared before each prompt, so a dialog closed without pressing Yes or choosing a file
	 * counts as declining.
	 */
	volatile boolean confirmed;
	private String directory;
	/**
	 * Created, dismissed and nulled only inside runnables posted to the UI thread; every result
	 * runnable dismisses it first.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Regex passed to the picker that matches names ending in .BAK or .bak: "save01.bak" matches,
	 * "save01.Bak" does not.
	 */
	public String backupPattern;
	/**
	 * Passed on to the ZipReadTask that setReader builds when no reader is given.
	 */
	private boolean keepBackup;

	/**
	 * Also resets the static flags, so constructing a new task drops any pending request and any
	 * earlier success.
	 */
	public BackupRestoreTask(ScreenBase parent, boolean keepBackup) {
		super(parent);
		requested = false;
		label = "";
		directory = "";
		waiting3 = false;
		confirmed = false;
		backupPattern = ".+\\.(BAK|bak)$";
		reader = null;
		succeeded = false;
		progressDialog = null;

		this.keepBackup = keepBackup;
		freeSpace = 0L;
	}

	public static boolean isRequested() {
		return requested;
	}

	public static boolean isSucceeded() {
		return succeeded;
	}

	/**
	 * Spins with yields while a reply is pending. It returns canRun(), so false means the task was
	 * stopped mid-wait and the caller abandons the request.
	 */
	private boolean waitForReply() {
		for (; waiting3 && canRun(); yieldNow());
		return canRun();
	}

	/**
	 * A null reader is replaced by a default one with an empty data path and the keepBackup
	 * setting.
	 */
	public final void setReader(ZipReadTask reader) {
		this.reader = reader;
		if (reader == null)
			this.reader = new ZipReadTask(AppState.appContext.getApplicationContext(), "", keepBackup);
	}

	@Override
	protected final void execute3() {
		succeeded = false;
		while (canRun() && (!isStopRequested())) {
			if (requested) {
				waiting3 = true;
				confirmed = false;
				// Dialogs must be built on the UI thread, so the worker posts this prompt and then
				// blocks in waitForReply.
				AppState.messageHandler.post(new Runnable() { public final void run() {
					Resources resources = AppState.appContext.getResources();
					AlertDialog dialog = (new AlertDialog.Builder(AppState.activity))
							.setMessage(resources.getText(ResourceIds.restoreStartQuestion))
							.setCancelable(true)
							.setPositiveButton("はい", new OnRestoreConfirm1())
							.setNegativeButton("いいえ", new OnRestoreSkip()).create();
					dialog.setOnDismissListener(new OnRestoreDismiss1());
					dialog.show();
				} });
				// A false result means the task is stopping, so the request is dropped and the
				// loop exits instead of polling again.
				if (!waitForReply()) {
					requested = false;
					break;
				}
				// Declined or cancelled: the request is dropped and the loop goes back to polling.
				if (!confirmed) {
					requested = false;
					continue;
				}

				directory = DeviceInfo.getExternalStoragePath();
				waiting3 = true;
				confirmed = false;
				// selectEntry records the chosen path and sets confirmed, and reset clears
				// waiting3 to end the wait. This picker's checkPath returns false for every name.
				SelectDirectory.start(AppState.activity, AppState.activity.getBaseContext(), DeviceInfo.getExternalStoragePath(), backupPattern, false, false, new AdvUiCallback() {
					@Override
					public final boolean selectEntry(SelectEntry entry) {
						targetPath = entry.target;
						Logger.info(entry.target);
						confirmed = true;
						return true;
					}

					@Override
					public final void reset() {
						waiting3 = false;
					}

					@Override
					public final void init(Context context) {
					}

					@Override
					public boolean checkPath(String fileName) {
						return false;
					}
				});
				if (!waitForReply()) {
					requested = false;
					break;
				}
				if (!confirmed) {
					requested = false;
					continue;
				}

				// Makes sure reader is non-null before onStart; later dialogs use the captured
				// local task.
				setReader(reader);
				reader.onStart();
				final ZipReadTask task = reader;

				waiting3 = true;
				confirmed = false;
				AppState.messageHandler.post(new Runnable()
				{
					public final void run() {
						Resources resources = AppState.appContext.getResources();
						AlertDialog dialog = (new AlertDialog.Builder(AppState.activity))
								.setMessage(resources.getText(ResourceIds.restoreFileQuestion))
								.setCancelable(true)
								.setPositiveButton("はい", new OnRestoreConfirm2())
								.setNegativeButton("いいえ", new OnRestoreSkip()).create();
						dialog.setOnDismissListener(new OnRestoreDismiss2());
						dialog.show();
					}
				});
				if (!waitForReply()) {
					requested = false;
					break;
				}
				if (!confirmed) {
					requested = false;
					continue;
				}

				// Not cancelable, so the progress dialog stays up until a result runnable
				// dismisses it.
				AppState.messageHandler.post(new Runnable() { public final void run() {
					Resources resources = AppState.appContext.getResources();
					progressDialog = new ProgressDialog(AppState.activity);
					progressDialog.setMessage(resources.getText(ResourceIds.restoreProgress));
					progressDialog.setCancelable(false);
					progressDialog.show();
				} });

				boolean result = task.extract(targetPath);
				// Adds a 10 KiB margin (10 << 10 = 10240) to the bytes read: 500000 bytes read
				// gives a requirement of 510240 bytes.
				final long requiredBytes = task.getBytesRead() + (10 << 10);
				final boolean skipped = task.isSkipped();
				// The message depends on the failure: hasError shows the restore error, a skip
				// shows reader.getMessage(), and any other failure shows the restore-failed text.
				if (!result || skipped) {
					if (task.hasError) {
						waiting3 = true;
						AppState.messageHandler.post(new Runnable() { public final void run() {
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							Resources resources = AppState.appContext.getResources();
							AlertDialog dialog = (new AlertDialog.Builder(AppState.activity))
									.setMessage(resources.getText(ResourceIds.restoreError))
									.setCancelable(false)
									.setPositiveButton("了解", new OnRestoreDismiss3()).create();
							dialog.setOnDismissListener(new OnResultDismiss());
							dialog.show();
						} });
						if (!waitForReply()) {
							requested = false;
							break;
						}
					} else {
						if (skipped) {
							waiting3 = true;
							AppState.messageHandler.post(new Runnable() { public final void run() {
								if (progressDialog != null) {
									progressDialog.dismiss();
									progressDialog = null;
								}
								Resources resources = AppState.appContext.getResources();
								AlertDialog dialog = (new AlertDialog.Builder(AppState.activity))
										.setMessage(reader.getMessage())
										.setCancelable(false)
										.setPositiveButton("了解", new OnRestoreDismiss3()).create();
								dialog.setOnDismissListener(new OnResultDismiss());
								dialog.show();
							} });
							if (!waitForReply()) {
								requested = false;
								break;
							}
						} else {
							waiting3 = true;
							AppState.messageHandler.post(new Runnable() { public final void run() {
								if (progressDialog != null) {
									progressDialog.dismiss();
									progressDialog = null;
								}
								Resources resources = AppState.appContext.getResources();
								AlertDialog dialog = (new AlertDialog.Builder(AppState.activity))
										.setMessage(resources.getText(ResourceIds.restoreFailed))
										.setCancelable(false)
										.setPositiveButton("終了", new OnRestoreDismiss3()).create();
								dialog.setOnDismissListener(new OnResultDismiss());
								dialog.show();
							} });
							if (!waitForReply()) {
								requested = false;
								break;
							}
						}
					}
				}
				else {
					// Sampled after the first extract pass, right before the comparison.
					freeSpace = DeviceInfo.getInternalFreeBytes();
					if (requiredBytes > freeSpace) {
						waiting3 = true;
						AppState.messageHandler.post(new Runnable() { public final void run() {
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							Resources resources = AppState.appContext.getResources();
							// The xxx and yyy placeholders get whole KiB: 510240 required shows
							// 498 and 400000 free shows 390.
							AlertDialog dialog = (new AlertDialog.Builder(AppState.activity))
									.setMessage(resources.getText(ResourceIds.restoreNoSpace).toString().replace("xxx", Long.toString(requiredBytes / 1024L)).replace("yyy", Long.toString(freeSpace / 1024L)))
									.setCancelable(false)
									.setPositiveButton("了解", new OnRestoreDismiss3()).create();
							dialog.setOnDismissListener(new OnResultDismiss());
							dialog.show();
						} });
					}
					else {
						// All existing slots are deleted before extractExternal runs, and they are
						// rescanned whether it succeeds or fails.
						SaveDataManager.deleteAllSlots();
						// extractExternal runs only when enough space is free.
						if (task.extractExternal(targetPath)) {
						// On success, the slots are rescanned and the save data is re-read so that
						// its settings apply at once.
						SaveDataManager.scanAllSlots();
						SaveData savedata = SaveData.getInstance();
						savedata.readFile();
						savedata.settings.applyAll();
						// Set before the completion dialog is posted, so isSucceeded() is already
						// true while the dialog is showing.
						succeeded = true;
						waiting3 = true;
						AppState.messageHandler.post(new Runnable() { public final void run() {
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							Resources resources = AppState.appContext.getResources();
							AlertDialog dialog = (new AlertDialog.Builder(AppState.activity))
									.setMessage(resources.getText(ResourceIds.restoreCompleted))
									.setCancelable(false)
									.setPositiveButton("了解", new OnRestoreDismiss3()).create();
							dialog.setOnDismissListener(new OnResultDismiss());
							dialog.show();
						} });
						} else {
							SaveDataManager.scanAllSlots();
							waiting3 = true;
							AppState.messageHandler.post(new Runnable() { public final void run() {
								if (progressDialog != null) {
									progressDialog.dismiss();
									progressDialog = null;
								}
								Resources resources = AppState.appContext.getResources();
								AlertDialog dialog = new AlertDialog.Builder(AppState.activity)
								.setMessage(resources.getText(ResourceIds.restoreFailed))
								.setCancelable(false)
								.setPositiveButton("了解", new OnRestoreDismiss3()).create();
								dialog.setOnDismissListener(new OnResultDismiss());
								dialog.show();
							} });
							if (!waitForReply()) {
								requested = false;
								break;
							}
						}
					}
					// Waits on the result dialog from the no-space and completed branches. In the
					// failed branch, that dialog was already awaited above, so waiting3 is false
					// and this returns at once.
					if (!waitForReply()) {
						requested = false;
						break;
					}
				}
				// Cleared on every path that reaches here, so the next pass of the loop idles
				// until a new request arrives.
				requested = false;
			}
			// Yields between polls so the idle loop does not hold the CPU.
			yieldNow();
		}
	}

	// 「はい」選択時: 確認済みにして閉じる
	final class OnRestoreConfirm1 implements DialogInterface.OnClickListener {
		/**
		 * Sets confirmed before dismissing, so the value is already true when the dismiss listener
		 * releases the worker.
		 */
		@Override
		public final void onClick(DialogInterface di, int which) {
			confirmed = true;
			di.dismiss();
		}
	}

	// 「はい」選択時: 確認済みにして閉じる
	final class OnRestoreConfirm2 implements DialogInterface.OnClickListener {
		@Override
		public final void onClick(DialogInterface di, int which) {
			confirmed = true;
			di.dismiss();
		}
	}

	// 「いいえ」選択時: 未確認にして閉じる
	final class OnRestoreSkip implements DialogInterface.OnClickListener {
		@Override
		public final void onClick(DialogInterface di, int which) {
			// Clearing confirmed makes the worker treat this as a decline once the dismiss
			// listener runs.
			confirmed = false;
			di.dismiss();
		}
	}

	// ボタン押下でダイアログを閉じる
	final class OnRestoreDismiss3 implements DialogInterface.OnClickListener {
		@Override
		public final void onClick(DialogInterface di, int which) {
			// The result dialogs are not cancelable, so this button is what closes them and fires
			// OnResultDismiss.
			di.dismiss();
		}
	}

	// ダイアログが閉じたら待機を解除する
	final class OnRestoreDismiss1 implements DialogInterface.OnDismissListener {
		@Override
		public final void onDismiss(DialogInterface di) {
			// Runs on any dismissal, including back or outside touch on the cancelable prompt,
			// where confirmed stays false.
			waiting3 = false;
		}
	}

	// ダイアログが閉じたら待機を解除する
	final class OnRestoreDismiss2 implements DialogInterface.OnDismissListener {
		@Override
		public final void onDismiss(DialogInterface di) {
			waiting3 = false;
		}
	}

	// ダイアログが閉じたら待機を解除する
	final class OnResultDismiss implements DialogInterface.OnDismissListener {
		@Override
		public final void onDismiss(DialogInterface di) {
			// Releases the worker after any result dialog closes.
			waiting3 = false;
		}
	}
}
