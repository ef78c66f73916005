/*
 * The two item kinds; PurchaseRecord sets MANAGED in its full constructor and in clear.
 */
package jp.co.sellenix.androidlib.billing;

public enum ItemType {
	MANAGED, UNMANAGED
}
