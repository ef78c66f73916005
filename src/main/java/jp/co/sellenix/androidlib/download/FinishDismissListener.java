/*
 * Every close of the finish dialog ends here, by button or by cancel. The flag cleared by the
 * download button is what skips the release and the finish.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

final class FinishDismissListener
  implements DialogInterface.OnDismissListener
{
  final FinishDialog owner;
  
  FinishDismissListener(FinishDialog finishDialog)
  {
    this.owner = finishDialog;
  }

  public final void onDismiss(DialogInterface dialog) {
    if (this.owner.finished) {
      this.owner.owner.stopWaiting();
      this.owner.owner.activity.finish();
    }
  }
}
