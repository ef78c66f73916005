/*
 * Pops one AppState UI reference each time the attached dialog is dismissed, whatever caused the
 * dismissal.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.AppState;

final class AdvDismissListener2
  implements DialogInterface.OnDismissListener
{
  final AdvActivity activity;
  
  AdvDismissListener2(AdvActivity paramAdvActivity)
  {
    this.activity = paramAdvActivity;
  }
  
  public final void onDismiss(DialogInterface paramDialogInterface)
  {
    AppState.popUiRef();
  }
}
