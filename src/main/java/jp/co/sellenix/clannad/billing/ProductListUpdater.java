/*
 * Fills the billing content view's text. When BillingFlow.itemIndex is 68, it writes each item's
 * payload and status for the first nine product ids into the nine views in textViewIds, leaving a
 * view unchanged when no details exist. Otherwise it shows BillingFlow.message in product_name00.
 */
package jp.co.sellenix.clannad.billing;

import android.widget.TextView;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.billing.ItemInfo;
import jp.co.sellenix.clannad.ClannadActivity;
import jp.co.sellenix.clannad.R;

final class ProductListUpdater implements Runnable {
	final BillingFlow owner;
	
	ProductListUpdater(BillingFlow owner) {this.owner = owner;}
	
	@Override
	public final void run() {
		if (owner.itemIndex == 68) {
			for (int i=0; i<9; i++) {
			    final TextView nameView = (TextView)owner.contentView.findViewById(owner.textViewIds[i]);
			    final ItemInfo info = AppState.activity.billingProvider.getItemDetails(ClannadActivity.productIds[i]);
			    if (info != null) {
			    	nameView.setText(info.payload + "  必要ポイント[ " + info.status + " ]");
			    }
			}
			return;
		}
		else {
			((TextView)owner.contentView.findViewById(R.id.product_name00)).setText(BillingFlow.message);
		}
	}
}
