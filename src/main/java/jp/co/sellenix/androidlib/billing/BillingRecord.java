/*
 * Base type for one billing record: subclasses supply the type id, stream read and write, refresh
 * and the validity check, while clear resets the item id and type.
 */
package jp.co.sellenix.androidlib.billing;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * 課金状態の一件分のレコード（BillingStorage がロード／セーブする単位）
 */
public abstract class BillingRecord {
	/** 商品ID */
	public String itemId = new String();
	public ItemType itemType = ItemType.MANAGED;

	/**
	 * @return ファイルの先頭に書かれるレコード種別
	 */
	public abstract int getTypeId();

	public abstract boolean read( DataInputStream dis );

	public abstract boolean write( DataOutputStream dos );

	public abstract void refresh();

	/**
	 * @return セーブ対象外のレコードなら true
	 */
	public abstract boolean isInvalid();

	public void clear() {
		this.itemId = "";
		this.itemType = ItemType.MANAGED;
	}
}
