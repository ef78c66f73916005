package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

final class FinishNeutralListener
  implements DialogInterface.OnClickListener
{
  final FinishDialog owner;
  
FinishNeutralListener(FinishDialog finishDialog)
  {
    this.owner = finishDialog;
  }
  /**
   * Left empty. The button's dismiss leads to FinishDismissListener, which releases and finishes.
   */
  public final void onClick(DialogInterface dialog, int which) {}
}
