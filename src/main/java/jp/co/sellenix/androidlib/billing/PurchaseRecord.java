/*
 * Holds one purchased item (item id, order id, purchase state, time and payload) and converts it
 * to and from the stream BillingStorage saves. write emits the state code, time, item id, order id
 * and payload in that order, and read consumes them in the same order. An empty payload on disk
 * becomes null after read, and null is written back as an empty string. A record is invalid when
 * its item id is empty, its state is null or its order id is null; clear sets state to null, so a
 * cleared record is always invalid.
 */
package jp.co.sellenix.androidlib.billing;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Google 用の購入した商品情報
 */
public final class PurchaseRecord extends BillingRecord {
	public jp.co.sellenix.androidlib.billing.google.PurchaseState state = null;
	public String orderId = null;
	public long time = 0;
	public String payload = null;

	public PurchaseRecord() {
		this.orderId = new String();
		this.state = null;
		this.time = 0;
		this.payload = new String( "" );
	}

	public PurchaseRecord( String inId, String inOrder, jp.co.sellenix.androidlib.billing.google.PurchaseState inState, long inTime, String inPayload ) {
		this.itemId = new String( inId );
		this.orderId = new String( inOrder );
		this.state = inState;
		this.time = inTime;
		this.payload = new String( inPayload == null ? "" : inPayload );
		this.itemType = ItemType.MANAGED;
	}

	@Override
	public final int getTypeId() {
		// Written as the header of a saved list and compared on load, so changing it makes
		// existing files unreadable as purchase records.
		return 0x10001000;
	}

	@Override
	public final boolean read( DataInputStream dis ) {
		boolean result = true;

		clear();

		int state = -1;
		try {
			state = dis.readInt();
			this.time = dis.readLong();
			this.itemId = dis.readUTF();
			this.orderId = dis.readUTF();
			this.payload = dis.readUTF();
			if( this.payload.equals( "" ) ) {
				this.payload = null;
			}
		} catch( IOException ioex ) {
			result = false;
			ioex.printStackTrace();
		}

		// The conversion runs even after a failed read, with -1 when the state was never read;
		// read still returns false.
		this.state = jp.co.sellenix.androidlib.billing.google.PurchaseState.fromCode( state );

		return result;
	}

	@Override
	public final boolean write( DataOutputStream dos ) {
		boolean result = false;
		if( dos != null ) {
			// An invalid record writes nothing yet reports success, so it adds no bytes to the
			// stream.
			if( isInvalid() ) {
				result = true;
			} else {
				if( itemId.length() != 0 ) {
					int state = -1;
					// The state is stored as the first of the codes 0, 1 and 2 whose
					// PurchaseState.fromCode equals it, and as -1 when none does.
					if( this.state == jp.co.sellenix.androidlib.billing.google.PurchaseState.fromCode( 0 ) ) {
						state = 0;
					} else if( this.state == jp.co.sellenix.androidlib.billing.google.PurchaseState.fromCode( 1 ) ) {
						state = 1;
					} else if( this.state == jp.co.sellenix.androidlib.billing.google.PurchaseState.fromCode( 2 ) ) {
						state = 2;
					}

					try {
						dos.writeInt( state );
						dos.writeLong( this.time );
						dos.writeUTF( itemId );
						dos.writeUTF( this.orderId );
						if( this.payload == null ) {
							dos.writeUTF( "" );
						} else {
							dos.writeUTF( this.payload );
						}
						result = true;
					} catch( IOException ioex ) {
						ioex.printStackTrace();
						result = false;
					}
				} else {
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

		this.state = null;
		if( this.orderId == null ) {
			this.orderId = new String();
		} else {
			this.orderId = "";
		}
		if( this.payload == null ) {
			this.payload = new String();
		} else {
			this.payload = null;
		}
		if( itemId == null ) {
			itemId = new String();
		} else {
			itemId = "";
		}
		this.time = 0;
		this.itemType = ItemType.MANAGED;
	}

	@Override
	public final boolean isInvalid() {
		return ( (itemId != null && itemId.length() == 0) || this.state == null || this.orderId == null );
	}
}
