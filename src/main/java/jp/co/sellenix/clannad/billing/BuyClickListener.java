/*
 * Handles a tap on a fixed purchase button. When the activity and its billing provider exist, it
 * looks up the details of the product id at index 8 of ClannadActivity.productIds. It shows the
 * not-enough-points dialog if the shared BillingFlow.points is below the item's status value, and
 * otherwise asks the provider to consume that product.
 */
package jp.co.sellenix.clannad.billing;

import android.view.View;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.billing.ItemInfo;
import jp.co.sellenix.clannad.ClannadActivity;

final class BuyClickListener implements View.OnClickListener {
    final ItemButtonsRunnable controller;

    BuyClickListener(final ItemButtonsRunnable controller) {
        super();
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        if(AppState.activity != null && AppState.activity.billingProvider != null) {
            ItemInfo item = AppState.activity.billingProvider.getItemDetails(ClannadActivity.productIds[8]);
            if(item != null) {
                if(BillingFlow.points < item.status) {
                    this.controller.owner.showNotEnoughPointsDialog(BillingFlow.points, item.status);
                }
                else {
                    AppState.activity.billingProvider.consume(ClannadActivity.productIds[8]);
                }
            }
            else {
                AppState.activity.billingProvider.consume(ClannadActivity.productIds[8]);
            }
        }
    }
}
