/*
 * Clears BillingPage.browserDialog whenever the support prompt closes by either button, so
 * DismissDialogsTask finds an empty slot.
 */
package jp.co.sellenix.clannad.event;

import android.content.DialogInterface;

final class BrowserDialogDismissListener
  implements DialogInterface.OnDismissListener
{
  final WebButtonClickListener outer;

  BrowserDialogDismissListener(WebButtonClickListener listener)
  {
    this.outer = listener;
  }
  @Override
  public final void onDismiss(DialogInterface dialog) {
    BillingPage.browserDialog = null;
  }
}
