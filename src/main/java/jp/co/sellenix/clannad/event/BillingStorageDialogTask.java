/*
 * Runnable that builds a non-cancelable dialog stating the storage the download needs and the
 * space that is free, then stores it in BillingPage.exitDialog. The positive button sets
 * purchaseResult true, the negative sets it false, and BillingStorageDismissListener resets state
 * on close.
 */
package jp.co.sellenix.clannad.event;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.download.FileDownloader;
import jp.co.sellenix.clannad.R;

final class BillingStorageDialogTask
  implements Runnable
{
	final BillingPage owner;
	
  BillingStorageDialogTask(BillingPage parent) {
	  this.owner = parent;
  }
  
  @Override
  public final void run()
  {
    if (BillingPage.exitDialog != null)
    {
      BillingPage.exitDialog.dismiss();
      BillingPage.exitDialog = null;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(AppState.activity);
    
    Resources resources = AppState.appContext.getResources();
    
    // The template holds two placeholder tokens that are replaced below by the needed and
    // available sizes; if a token is absent, replace leaves the text unchanged.
    String message = (String)resources.getText(R.string.in_game_billing_needStorageSize);
    
    long needStorage = AdvActivity.getDownloadSize(1);
    long availableStorage = FileDownloader.getAvailableSpace();
    
    // sizes are shown in megabytes
    message = message.replace("１＊＊＊", Long.toString(needStorage / 1048576L));
    // Integer division truncates, so 157286400 bytes shows as 150, and any value under 1048576
    // bytes shows as 0.
    message = message.replace("２＊＊＊", Long.toString(availableStorage / 1048576L));
    
    BillingPage.exitDialog = builder.setMessage(message).setCancelable(false).setPositiveButton("購入画面へ", new BillingStoragePurchaseListener(this)).setNegativeButton("戻る", new BillingStorageBackListener(this)).create();
    
    BillingPage.exitDialog.setOnDismissListener(new BillingStorageDismissListener(this));
    BillingPage.exitDialog.show();
  }
}
