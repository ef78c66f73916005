/*
 * Holds one item's product id, payload and status, tied to the given provider. It starts with
 * empty strings and status 0.
 */
package jp.co.sellenix.androidlib.billing;

public final class ItemInfo {
    public String productId;
    public String payload;
    public int status;
    final BillingProvider owner;

    public ItemInfo(BillingProvider owner) {
        this.productId = null;
        this.payload = null;
        this.status = 0;
        this.owner = owner;
        this.productId = new String();
        this.payload = new String();
        this.status = 0;
    }
}
