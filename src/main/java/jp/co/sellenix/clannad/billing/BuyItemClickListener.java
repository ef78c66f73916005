/*
 * Handles a tap on the purchase button for whichever item the owning screen has selected. The
 * owner's itemIndex picks the product id, and the click needs the billing provider to be
 * available. It then either shows the not-enough-points dialog, when BillingFlow.points is below
 * the item's status value, or asks the provider to consume that product.
 */
package jp.co.sellenix.clannad.billing;

import android.view.View;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.billing.ItemInfo;
import jp.co.sellenix.clannad.ClannadActivity;

final class BuyItemClickListener implements View.OnClickListener {
    final ItemButtonsRunnable controller;

    BuyItemClickListener(final ItemButtonsRunnable controller) {
        super();
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        if(AppState.activity != null && AppState.activity.billingProvider != null) {
            // The index is read at click time, so the product follows the owner's current
            // selection rather than anything fixed when the listener was built.
            int index = this.controller.owner.itemIndex;
            ItemInfo item = AppState.activity.billingProvider.getItemDetails(ClannadActivity.productIds[index]);
            if(item != null) {
                if(BillingFlow.points < item.status) {
                    this.controller.owner.showNotEnoughPointsDialog(BillingFlow.points, item.status);
                }
                else {
                    AppState.activity.billingProvider.consume(ClannadActivity.productIds[index]);
                }
            }
            else {
                AppState.activity.billingProvider.consume(ClannadActivity.productIds[index]);
            }
        }
    }
}
