/*
 * Two-choice window whose resetState asks the app to show its alert by posting message 20 through
 * AppState.postEmptyMessage, then runs the superclass resetState. The static dialogShown flag is
 * shared by every instance and is set before posting, so once it is true no instance posts again;
 * the shown code never clears it.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * 2択のAlert表示を行う画面タスク
 * 
 */
public final class TwoItemDialogTask extends TwoChoiceWindow {

    /** ダイアログが生成された場合はtrueが設定される */
    public static boolean dialogShown = false;

    /** ダイアログの種類 */
    private int dialogType = 0;

    public TwoItemDialogTask(ScreenBase parent, String message,
            ValueSlot task) {
        super(parent, message, task);
        // This is the only type set in this class, so the switch in resetState always takes case
        // 20.
        dialogType = 20;
    }

    protected final void resetState() {
        boolean dialogValid = false;

        if (!dialogShown) {
            switch (dialogType) {
                case 20:
                    dialogValid = true;
                    break;

                // どれにも当てはまらない場合
                default:
                    Logger.error("TaskArertDialogTwoItemに登録されていないUI操作です。");
                    dialogValid = false;
                    break;
            }
            if (dialogValid) {

                dialogShown = true;
                AppState.postEmptyMessage(dialogType);// Alert表示
            }
        }
        super.resetState();
    }
}
