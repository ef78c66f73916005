package jp.co.sellenix.clannad.billing;

import android.view.View;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.billing.ItemInfo;
import jp.co.sellenix.clannad.ClannadActivity;

/**
 * Buys productIds[8]. A click does nothing while the activity or its billing manager is absent.
 */
final class BuyClickListener implements View.OnClickListener {
    final BillingController controller;

    BuyClickListener(final BillingController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        if(AppState.activity != null && AppState.activity.billingManager != null) {
            ItemInfo item = AppState.activity.billingManager.getItem(ClannadActivity.productIds[8]);
            if(item != null) {
                // item.status serves as the points needed; equal points are enough.
                if(BillingFlow.points < item.status) {
                    this.controller.screen.showNotEnoughPointsDialog(BillingFlow.points, item.status);
                }
                else {
                    AppState.activity.billingManager.purchase(ClannadActivity.productIds[8]);
                }
            }
            else {
                // Without item info the purchase starts with no points check.
                AppState.activity.billingManager.purchase(ClannadActivity.productIds[8]);
            }
        }
    }
}
