/*
 * Hands the owning flow's content view back to that flow so it can fill in its purchase items.
 */
package jp.co.sellenix.clannad.billing;

final class FillItemsRunnable implements Runnable {
	final BillingFlow owner;

	@Override
	public final void run() {
		owner.fillPurchaseItems(owner.contentView);
	}

	FillItemsRunnable(BillingFlow flow) {
		super();
		this.owner = flow;
	}
}
