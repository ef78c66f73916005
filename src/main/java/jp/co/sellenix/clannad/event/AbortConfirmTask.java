/*
 * Builds and shows the abort dialog on the message handler and stores it in the shared
 * BillingPage.exitDialog slot. Its buttons record the answer in BillingPage.purchaseResult, and
 * AbortDismissListener clears BillingPage.purchasing on close, which is what the BillingPage loop
 * polls before reading the answer.
 */
package jp.co.sellenix.clannad.event;

import android.app.AlertDialog;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.clannad.R;

final class AbortConfirmTask
  implements Runnable
{
  final BillingPage outer;

  AbortConfirmTask(BillingPage page)
  {
    this.outer = page;
  }

  @Override
  public final void run() {
    // Only one exit dialog is kept: any earlier one is dismissed before the slot is reused.
    if (BillingPage.exitDialog != null) {
      BillingPage.exitDialog.dismiss();
      BillingPage.exitDialog = null;
    }
    BillingPage.exitDialog = new AlertDialog.Builder(AppState.activity)
      .setMessage(AppState.appContext.getResources().getText(R.string.in_game_billing_exit))
      .setCancelable(false)
      .setPositiveButton("中断終了", new AbortYesListener(this))
      .setNegativeButton("つづける", new AbortNoListener(this))
      .setOnCancelListener(new AbortCancelListener(this)).create();
    BillingPage.exitDialog.setOnDismissListener(new AbortDismissListener(this));
    BillingPage.exitDialog.show();
  }
}
