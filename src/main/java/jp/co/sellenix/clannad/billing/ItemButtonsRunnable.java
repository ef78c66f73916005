/*
 * Wires up the billing screen's buttons and item labels inside the owning flow's content view.
 * When the owner's item index is 68 it uses a nine-item layout, and otherwise a single-item
 * layout. Every purchase button gets its listener but is left disabled. The web button is enabled
 * in both layouts and opens the browser confirmation dialog. Because run touches views, it must
 * execute on the Android main thread.
 */
package jp.co.sellenix.clannad.billing;

import android.widget.Button;
import android.widget.TextView;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.billing.ItemInfo;
import jp.co.sellenix.clannad.ClannadActivity;
import jp.co.sellenix.clannad.R;

final class ItemButtonsRunnable implements Runnable {
	final BillingFlow owner;
	/**
	 * Decides how the nine-item labels are filled: only the value 2 looks up item details from the
	 * billing provider.
	 */
	private final int mode;

	ItemButtonsRunnable(BillingFlow flow, int mode) {
		super();
		this.owner = flow;
		this.mode = mode;
	}

	@Override
	public final void run() {
		Button webButton;
		Button purchaseOneButton;
		TextView itemText;
		ItemInfo itemInfo;
		if (owner.itemIndex == 68) {
			// The web button's id differs between the two layouts, so the same index test picks
			// which id to look up.
			webButton = (Button) owner.contentView.findViewById(R.id.button9);
		} else {
			webButton = (Button) owner.contentView.findViewById(R.id.onecon_webbutton);
		}
		webButton.setOnClickListener(new OpenBrowserClickListener(this));
		webButton.setEnabled(true);
		if (owner.itemIndex == 68) {
			// Buttons buttonIds[0] through buttonIds[8] each get their own listener, and each is
			// disabled as it is wired.
			purchaseOneButton = (Button) owner.contentView.findViewById(ClannadActivity.buttonIds[0]);
			purchaseOneButton.setOnClickListener(new PurchaseItem0Listener(this));
			purchaseOneButton.setEnabled(false);
			purchaseOneButton = (Button) owner.contentView.findViewById(ClannadActivity.buttonIds[1]);
			purchaseOneButton.setOnClickListener(new PurchaseItem1Listener(this));
			purchaseOneButton.setEnabled(false);
			purchaseOneButton = (Button) owner.contentView.findViewById(ClannadActivity.buttonIds[2]);
			purchaseOneButton.setOnClickListener(new PurchaseItem2Listener(this));
			purchaseOneButton.setEnabled(false);
			purchaseOneButton = (Button) owner.contentView.findViewById(ClannadActivity.buttonIds[3]);
			purchaseOneButton.setOnClickListener(new PurchaseItem3Listener(this));
			purchaseOneButton.setEnabled(false);
			purchaseOneButton = (Button) owner.contentView.findViewById(ClannadActivity.buttonIds[4]);
			purchaseOneButton.setOnClickListener(new PurchaseItem4Listener(this));
			purchaseOneButton.setEnabled(false);
			purchaseOneButton = (Button) owner.contentView.findViewById(ClannadActivity.buttonIds[5]);
			purchaseOneButton.setOnClickListener(new PurchaseItem5Listener(this));
			purchaseOneButton.setEnabled(false);
			purchaseOneButton = (Button) owner.contentView.findViewById(ClannadActivity.buttonIds[6]);
			purchaseOneButton.setOnClickListener(new PurchaseItem6Listener(this));
			purchaseOneButton.setEnabled(false);
			purchaseOneButton = (Button) owner.contentView.findViewById(ClannadActivity.buttonIds[7]);
			purchaseOneButton.setOnClickListener(new PurchaseItem7Listener(this));
			purchaseOneButton.setEnabled(false);
			purchaseOneButton = (Button) owner.contentView.findViewById(ClannadActivity.buttonIds[8]);
			purchaseOneButton.setOnClickListener(new BuyClickListener(this));
			purchaseOneButton.setEnabled(false);
			// The nine labels match the nine buttons: index i pairs textViewIds[i] with
			// productIds[i]. A label the layout lacks comes back null and is skipped.
			for (int i = 0; i < 9; i++) {
				itemText = (TextView) owner.contentView.findViewById(owner.textViewIds[i]);
				if (itemText != null) {
					if (this.mode == 2) {
						itemInfo = AppState.activity.billingProvider.getItemDetails(ClannadActivity.productIds[i]);
						// When details are found, the label shows the payload and its point cost:
						// payload "A" with status 300 gives "A  必要ポイント[ 300 ]". Without details
						// the label falls back to the shared message.
						if (itemInfo != null) {
							StringBuilder stringBuilder = new StringBuilder(String.valueOf(itemInfo.payload));
							stringBuilder.append("  必要ポイント[ ").append(itemInfo.status).append(" ]");
							itemText.setText(stringBuilder.toString());
						} else {
							itemText.setText(BillingFlow.message);
						}
					} else if (this.owner.itemIndex != 68) {
						itemText.setText(BillingFlow.message);
					}
				}
			}
			// Returning here keeps the single-item wiring below from running on the nine-item
			// layout.
			return;
		}
		// In the single-item layout, one label shows the shared message and one disabled button
		// gets the buy listener.
		itemText = (TextView) owner.contentView.findViewById(R.id.product_name00);
		itemText.setText(BillingFlow.message);
		purchaseOneButton = (Button) owner.contentView.findViewById(R.id.button1);
		purchaseOneButton.setOnClickListener(new BuyItemClickListener(this));
		purchaseOneButton.setEnabled(false);
	}
}
