/*
 * Clicking any button on the dialog this listener is attached to clears the static
 * AdvActivity.pendingFlag.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class AdvClickListener
  implements DialogInterface.OnClickListener
{
  final AdvActivity activity;
  
  AdvClickListener(AdvActivity paramAdvActivity)
  {
    this.activity = paramAdvActivity;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    AdvActivity.pendingFlag = false;
  }
}
