/*
 * Click handler for the support button set up by ShowContentsTask. It builds a non-cancelable
 * yes/no prompt and stores it in BillingPage.browserDialog so DismissDialogsTask can close it
 * during teardown. Yes opens the browser, and closing by either button clears the slot.
 */
package jp.co.sellenix.clannad.event;

import android.app.AlertDialog;
import android.view.View;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.clannad.R;

final class WebButtonClickListener
  implements View.OnClickListener
{
  final ShowContentsTask outer;

  WebButtonClickListener(ShowContentsTask task)
  {
    this.outer = task;
  }
  @Override
  public final void onClick(View view) {
    BillingPage.browserDialog = new AlertDialog.Builder(AppState.activity)
      .setMessage(AppState.appContext.getResources().getText(R.string.check_openbrowser))
      .setCancelable(false)
      .setPositiveButton("はい", new SupportLinkListener(this))
      .setNegativeButton("いいえ", new CloseDialogListener(this)).create();
    BillingPage.browserDialog.setOnDismissListener(new BrowserDialogDismissListener(this));
    BillingPage.browserDialog.show();
  }
}
