package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

final class FinishDownloadListener
  implements DialogInterface.OnClickListener
{
  final FinishDialog owner;
  
FinishDownloadListener(FinishDialog finishDialog)
  {
    this.owner = finishDialog; }
  
  public final void onClick(DialogInterface dialog, int which) {
    // Cleared before the button's own dismiss, so FinishDismissListener skips stopWaiting() and finish().
    FinishDialog.access$000(this.owner);
              
    owner.owner.manager.requestFiles();
         }
}
