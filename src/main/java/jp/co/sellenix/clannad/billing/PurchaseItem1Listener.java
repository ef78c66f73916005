/*
 * Click handler for the product at productIds[1]. When an activity and a billing provider exist,
 * it fetches the item details. If BillingFlow.points is below item.status it shows the
 * not-enough-points dialog; otherwise it consumes the product. If the details are null, it
 * consumes without checking.
 */
package jp.co.sellenix.clannad.billing;

import android.view.View;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.billing.ItemInfo;
import jp.co.sellenix.clannad.ClannadActivity;

final class PurchaseItem1Listener implements View.OnClickListener {
    final ItemButtonsRunnable owner;

    PurchaseItem1Listener(ItemButtonsRunnable owner) {
        this.owner = owner;
    }

    public final void onClick(View view) {
        if (AppState.activity != null && AppState.activity.billingProvider != null) {
            ItemInfo item = AppState.activity.billingProvider.getItemDetails(ClannadActivity.productIds[1]);
            if (item != null) {
                // Only strictly fewer points block the purchase; for example, 99 against a status
                // of 100 shows the dialog and returns.
                if (BillingFlow.points < item.status) {
                    this.owner.owner.showNotEnoughPointsDialog(BillingFlow.points, item.status);
                    return;
                }

                AppState.activity.billingProvider.consume(ClannadActivity.productIds[1]);
            } else {
                AppState.activity.billingProvider.consume(ClannadActivity.productIds[1]);
            }
        }

    }
}
