package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

final class InterruptedOkListener
  implements DialogInterface.OnClickListener
{
		final InterruptedDialog owner;
		InterruptedOkListener(InterruptedDialog owner) {
			this.owner = owner;
		}
  public final void onClick(DialogInterface dialog, int which)
  {
    // Same steps as InterruptedCancelListener. cancelled is set before stopWaiting(), and the activity is
    // finished last.
    owner.owner.cancelled = true;
    owner.owner.stopWaiting();
    owner.owner.activity.finish();
  }
}
