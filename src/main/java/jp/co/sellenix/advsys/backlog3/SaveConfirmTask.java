/*
 * Runnable that shows a yes/no confirmation dialog before saving to or loading from the slot
 * chosen by the owning BacklogNormalTask, picking the branch from the owner's mode. Save mode
 * needs the owner's prepared data and words the dialog as a new save or an overwrite, depending on
 * whether the target slot already holds loaded data. Load mode needs a slot that exists and is
 * loaded. The yes buttons call onConfirmAccepted, dismissal calls onConfirmClosed, and when no
 * dialog can be shown onConfirmClosed is called at once, so the owner hears back on every path.
 */
package jp.co.sellenix.advsys.backlog3;

import android.app.AlertDialog;

import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.backup.SaveLoadMode;
import jp.co.sellenix.advsys.backup.SaveSlot;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.Drawables;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * セーブ/ロードの確認ダイアログを表示する.
 */
final class SaveConfirmTask implements Runnable {
    
    /**
     * Copied from the owner when the task is constructed, so a later change to mDialogTaskIndex
     * does not retarget a pending dialog.
     */
    private int slotIndex;
    
final BacklogNormalTask owner;
    
    SaveConfirmTask(BacklogNormalTask owner1)
    {
        owner = owner1;
        slotIndex = owner1.mDialogTaskIndex;
    }

	@Override
	public final void run() {
        if (owner.getMode() == SaveLoadMode.Save) {
            SaveSlot saveSlot = owner.getSavedData();
            // Without prepared data no dialog is shown, so the close is reported directly;
            // otherwise the owner would wait for a dismiss that never comes.
            if (saveSlot == null) {
                Logger.error("SaveDataが作成されていない");
                BacklogNormalTask.onConfirmClosed(owner);
            } else {
                // isNew is true when the target slot has no loaded data; index 1 picks the plain
                // save title and index 0 the overwrite title, and the message prefix below uses
                // the same indexing.
                final boolean isNew = !BacklogNormalTask.getSaveSlot(slotIndex).loaded;
                final String title =
                    new String[] {
                        "上書きセーブ確認",
                        "セーブ確認",
                    }[isNew ? 1 : 0];
                
                // The name is trimmed and wrapped in 「」 only if something remains, e.g. " Ch.1 "
                // becomes 「Ch.1」; an empty name leaves the message's second line blank.
                String name = (saveSlot.name == null) ? "" : saveSlot.name.trim();
                name = ((name.length() > 0) ? ("「" + name + "」") : (name));
                
                final String message = String.format(
                    "%sセーブしてよろしいですか？%n%s",
                    new String[] {"上書き", ""}[isNew ? 1 : 0],
                    name);
                AppState.appContext.getResources();
                AlertDialog dialog =
                    new AlertDialog.Builder(AppState.activity)
                        .setIcon(Drawables.icon)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(true)
                        .setPositiveButton("はい", new SavePositiveListener(this))
                        .setNegativeButton("いいえ", new SaveNegativeListener(this))
                        .setOnCancelListener(new SaveCancelListener(this)).create();
                // Set on the created dialog; it fires for both buttons and for cancel, and it is
                // the single place that reports the close.
                dialog.setOnDismissListener(new SaveDismissListener(this));
                dialog.show();
            }
        } else {
            // Load mode reads the slot straight from SaveDataManager instead of the owner's
            // prepared data.
            SaveSlot saveSlot = SaveDataManager.getSlot(slotIndex);
            if ((saveSlot != null) && saveSlot.loaded) {
                String name = (saveSlot.name == null) ? "" : saveSlot.name.trim();
                name = ((name.length() > 0) ? ("「" + name + "」") : (name));
                
                final String message = String.format(
                    "ロードしてよろしいですか？%n%s", name);
                AppState.appContext.getResources();
                AlertDialog dialog =
                    new AlertDialog.Builder(AppState.activity)
                        .setIcon(Drawables.icon)
                        .setTitle("ロード確認")
                        .setMessage(message)
                        .setCancelable(true)
                        .setPositiveButton("はい", new LoadPositiveListener(this))
                        .setNegativeButton("いいえ", new LoadNegativeListener(this))
                        .setOnCancelListener(new LoadCancelListener(this)).create();
                dialog.setOnDismissListener(new LoadDismissListener(this));
                dialog.show();
            } else {
                // Covers both a missing slot and one that exists but is not loaded.
                Logger.info("SaveDataが見つからない[" + slotIndex + "番目]");
                BacklogNormalTask.onConfirmClosed(owner);
            }
        }
	}
}
