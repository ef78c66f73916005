/*
 * Holds one purchase outcome, keyed by cid, with a time, a label, extra text and a PurchaseResult,
 * and converts it to and from the stream BillingStorage saves. Fields are written as result code,
 * count, time, label and extra, and read in the same order; an empty extra reads back as null.
 * getStatus reports NG for any invalid record instead of its stored result.
 */
package jp.co.sellenix.androidlib.billing;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 商品購入結果
 */
public final class ResultRecord extends BillingRecord {
	public String label = new String();
	public int count = 0;
	public long time = 0;
	public String extra = new String();
	public PurchaseResult result = PurchaseResult.CANCELED;

	public ResultRecord() {
		clear();
	}

	public ResultRecord( int cid, long time, PurchaseResult result ) {
		clear();
		this.count = cid;
		this.label = "" + cid;
		this.time = time;
		this.extra = "";
		this.result = result;
	}

	@Override
	public final int getTypeId() {
		// Header id for saved lists of these records; load rejects data whose header carries
		// another id.
		return 0x7f001000;
	}

	@Override
	public final boolean read( DataInputStream dis ) {
		boolean result = true;

		clear();

		int result_ = -1;
		try {
			result_ = dis.readInt();
			this.count = dis.readInt();
			this.time = dis.readLong();
			this.label = dis.readUTF();
			this.extra = dis.readUTF();
			if( this.extra.equals( "" ) ) {
				this.extra = null;
			}
		} catch( IOException ioex ) {
			result = false;
			ioex.printStackTrace();
		}

		this.result = PurchaseResult.fromCode( result_ );

		return result;
	}

	@Override
	public final boolean write( DataOutputStream dos ) {
		boolean result = true;
		if( dos != null ) {
			if( isInvalid() ) {
				result = true;
			} else {
				int result_ = -1;
				// The result is stored as its ordinal 0 to 3, found by comparing against fromCode
				// of each code; read maps codes outside that range to CANCELED.
				if( this.result == PurchaseResult.fromCode( 0 ) ) {
					result_ = 0;
				} else if( this.result == PurchaseResult.fromCode( 1 ) ) {
					result_ = 1;
				} else if( this.result == PurchaseResult.fromCode( 2 ) ) {
					result_ = 2;
				} else if( this.result == PurchaseResult.fromCode( 3 ) ) {
					result_ = 3;
				}

				try {
					dos.writeInt( result_ );
					dos.writeInt( this.count );
					dos.writeLong( this.time );
					dos.writeUTF( this.label );
					if( this.extra == null ) {
						dos.writeUTF( "" );
					} else {
						dos.writeUTF( this.extra );
					}
				} catch( IOException ioex ) {
					ioex.printStackTrace();
					result = false;
				}
			}
		} else {
			result = false;
		}

		return result;
	}

	@Override
	public final void refresh() {
		// 特に何もしない
	}

	@Override
	public final void clear() {
		super.clear();

		this.label = "0";
		this.count = 0;
		this.time = 0;
		this.extra = "";
		this.result = PurchaseResult.NG;
	}

	@Override
	public final boolean isInvalid() {
		// clear sets label to "0" and time to 0, so a cleared or default-constructed record is
		// invalid and write emits nothing for it.
		return ( (this.label != null && this.label.length() == 1) || this.result == null || this.time == 0 );
	}

	public final PurchaseResult getStatus() {
		return ( isInvalid() ? PurchaseResult.NG : this.result );
	}
}
