package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import jp.co.sellenix.androidlib.AppState;

final class AdvKeyListener
  implements DialogInterface.OnKeyListener
{
  final AdvActivity activity;
  
  AdvKeyListener(AdvActivity paramAdvActivity)
  {
    this.activity = paramAdvActivity;
  }
  
  /**
   * Consumes only the release of Back, and only while the dialog shows and the UI is active.
   */
  public final boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
  {
    if ((this.activity.currentDialog == null) || (!this.activity.currentDialog.isShowing()) || (paramKeyEvent.getAction() != KeyEvent.ACTION_UP) || (paramInt != KeyEvent.KEYCODE_BACK) || (!AppState.isUiActive())) {
      return false;
    }
    this.activity.currentDialog.dismiss();
    return true;
  }
}
