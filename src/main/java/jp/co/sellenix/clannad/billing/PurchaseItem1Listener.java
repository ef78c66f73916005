package jp.co.sellenix.clannad.billing;

import android.view.View;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.billing.ItemInfo;
import jp.co.sellenix.clannad.ClannadActivity;

final class PurchaseItem1Listener implements View.OnClickListener {
    final BillingController owner;

    PurchaseItem1Listener(BillingController owner) {
        this.owner = owner;
    }

    public final void onClick(View view) {
        // Nothing happens unless both the activity and its billing controller exist.
        if (AppState.activity != null && AppState.activity.billingController != null) {
            ItemInfo item = AppState.activity.billingController.findItem(ClannadActivity.productIds[1]);
            if (item != null) {
                // Only a found item whose status exceeds the current points is refused with a
                // dialog. An item that is not found is purchased without the check.
                if (BillingFlow.points < item.status) {
                    this.owner.flow.showNotEnoughPointsDialog(BillingFlow.points, item.status);
                    return;
                }

                AppState.activity.billingController.purchase(ClannadActivity.productIds[1]);
            } else {
                AppState.activity.billingController.purchase(ClannadActivity.productIds[1]);
            }
        }

    }
}
