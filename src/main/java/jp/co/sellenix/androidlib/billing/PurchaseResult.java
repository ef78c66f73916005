/*
 * Purchase outcomes, stored by ordinal in ResultRecord.
 */
package jp.co.sellenix.androidlib.billing;

public enum PurchaseResult {
	PURCHASED, CANCELED, NG, OK;

	public static PurchaseResult fromCode( int result ) {
		final PurchaseResult[] enums = values();
		// Out-of-range codes give CANCELED; fromCode(3) is OK, while fromCode(4) and fromCode(-1)
		// are CANCELED.
		return ( result < 0 || result >= enums.length ? CANCELED : enums[result] );
	}
}
