/*
 * Runnable posted when a purchase request fails outright; it shows a long toast saying the
 * purchase information was updated, using the session's context2.
 */
package jp.co.sellenix.androidlib.billing;

import android.widget.Toast;

final class UpdateNotifier implements Runnable {
	final PurchaseRequest owner;

	UpdateNotifier( PurchaseRequest ownr ) {
		this.owner = ownr;
	}

	public final void run() {
		Toast.makeText( this.owner.session.context2, "購入情報を更新しました。", Toast.LENGTH_LONG ).show();
	}
}
