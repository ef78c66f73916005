/*
 * Receiver that onResumeAllowed registers for USER_PRESENT while the keyguard restricts input. On
 * the broadcast it clears AppState.ready and unregisters itself.
 */
package jp.co.sellenix.androidlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.sellenix.androidlib.util.Logger;

final class UnlockReceiver extends BroadcastReceiver
{
  final Activity activity;
  
  UnlockReceiver(Activity paramActivity) { this.activity = paramActivity; }
  
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    Logger.debug("スクリーンロックが解除された");
    AppState.ready = false;
    try {
      // Unregistering fails if the receiver is no longer registered, for example after an earlier
      // broadcast. The error is printed only in debug mode.
      this.activity.unregisterReceiver(this.activity.unlockReceiver);
    } catch (Exception localException) {
      if (AppState.debugMode) localException.printStackTrace();
    }
  }
}
