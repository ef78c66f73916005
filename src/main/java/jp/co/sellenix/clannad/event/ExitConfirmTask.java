/*
 * Posted by BillingPage case 4 to build and show a yes/no dialog in the shared exitDialog slot.
 * The buttons record the answer in purchaseResult, and ExitDismissListener then clears purchasing
 * so case 5 can read it.
 */
package jp.co.sellenix.clannad.event;

import android.app.AlertDialog;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.clannad.R;

final class ExitConfirmTask
  implements Runnable
{
  final BillingPage outer;

  ExitConfirmTask(BillingPage page)
  {
    this.outer = page;
  }

  @Override
  public final void run() {
    // Any earlier dialog in the slot is closed first, so only one is shown.
    if (BillingPage.exitDialog != null) {
      BillingPage.exitDialog.dismiss();
      BillingPage.exitDialog = null;
    }
    BillingPage.exitDialog = new AlertDialog.Builder(AppState.activity)
      .setMessage(AppState.appContext.getResources().getText(R.string.in_game_billing_exit2))
      .setCancelable(false)
      .setPositiveButton("はい", new ExitYesListener(this))
      .setNegativeButton("いいえ", new ExitNoListener(this))
      .setOnCancelListener(new ExitCancelListener(this)).create();
    BillingPage.exitDialog.setOnDismissListener(new ExitDismissListener(this));
    BillingPage.exitDialog.show();
  }
}
