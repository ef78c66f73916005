/*
 * Click handler for a billing button. When the activity has a billing provider, it either calls
 * consume on the product selected by BillingPage.productIndex or, for button kind 2 when the price
 * value is below the required points, shows a shortage dialog in BillingPage.browserDialog. The
 * dialog's yes button opens a link, and its dismissal clears that field.
 */
package jp.co.sellenix.clannad.event;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.View;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.clannad.ClannadActivity;
import jp.co.sellenix.clannad.R;

final class PointShortageButtonListener implements View.OnClickListener
{
  final ShowContentsTask owner;
  private final int kind;
  
  PointShortageButtonListener(ShowContentsTask parent, int buttonKind)
  {
    this.owner = parent;
    this.kind = buttonKind;
  }
  
  @Override
  public final void onClick(View view)
  {
    if ((AppState.activity != null) && (AppState.activity.billingProvider != null)) {
      // Example: with requiredPoints 500 and priceValue 300, kind 2 shows the dialog reporting a
      // shortage of 200; any other kind calls consume regardless of points.
      if ((BillingPage.priceValue >= BillingPage.requiredPoints) || (this.kind != 2)) {
        AppState.activity.billingProvider.consume(ClannadActivity.productIds[BillingPage.productIndex]);
      } else {
        AlertDialog.Builder builder = new AlertDialog.Builder(AppState.activity);
        Resources resources = AppState.appContext.getResources();
        
        BillingPage.browserDialog = builder.setMessage("不足ポイント：" + (BillingPage.requiredPoints - BillingPage.priceValue) + "\n" + resources.getText(R.string.check_pointneed)).setCancelable(false).setPositiveButton("はい", new PointShortageLinkListener(this)).setNegativeButton("いいえ", new PointShortageCancelListener(this)).create();
        
        BillingPage.browserDialog.setOnDismissListener(new PointShortageDismissListener(this));
        BillingPage.browserDialog.show();
      }
    }
  }
}
