package jp.co.sellenix.androidlib.billing.google;

/**
 * Purchase states as the market billing service sends them (0 to 2).
 */
public enum PurchaseState {
	PURCHASED, CANCELED, REFUNDED;

	/**
	 * A code out of range (for example -1 for a record that was never written) gives CANCELED.
	 */
	public static PurchaseState fromCode(int code) {
		final PurchaseState[] values = values();
		return (code < 0 || code >= values.length ? CANCELED : values[code]);
	}
}
