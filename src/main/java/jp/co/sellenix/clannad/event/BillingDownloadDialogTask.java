/*
 * Runnable that replaces the shared BillingPage.exitDialog with a non-cancelable download notice
 * built from ad_download_file. Its one button is handled by BillingDownloadOkListener and its
 * dismissal by BillingDownloadDismissListener.
 */
package jp.co.sellenix.clannad.event;

import android.app.AlertDialog;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.clannad.R;

final class BillingDownloadDialogTask
  implements Runnable
{
	final BillingPage owner;
	
  BillingDownloadDialogTask(BillingPage parent) {
	  this.owner = parent;
  }
  
  @Override
  public final void run()
  {
    // Only one billing dialog is kept at a time, so an open one is closed before its slot is
    // reused.
    if (BillingPage.exitDialog != null)
    {
      BillingPage.exitDialog.dismiss();
      BillingPage.exitDialog = null;
    }
    BillingPage.exitDialog = new AlertDialog.Builder(AppState.activity).setMessage(AppState.appContext.getResources().getText(R.string.ad_download_file)).setCancelable(false).setPositiveButton("終了", new BillingDownloadOkListener(this)).create();
    
    BillingPage.exitDialog.setOnDismissListener(new BillingDownloadDismissListener(this));
    BillingPage.exitDialog.show();
  }
}
