/*
 * Posted by waitForStop to the message handler: closes the browser and exit dialogs if they are
 * open, clears both static slots even when they are already null, then hides the activity menu.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.AppState;

final class DismissDialogsTask
  implements Runnable
{
  final BillingPage outer;

  DismissDialogsTask(BillingPage page)
  {
    this.outer = page;
  }

  @Override
  public final void run() {
    if (BillingPage.browserDialog != null) {
      BillingPage.browserDialog.dismiss();
    }
    BillingPage.browserDialog = null;
    if (BillingPage.exitDialog != null) {
      BillingPage.exitDialog.dismiss();
    }
    BillingPage.exitDialog = null;
    ((AdvActivity)AppState.activity).hideMenu();
  }
}
