/*
 * Runnable posted after a successful purchase; it shows a long toast saying the purchase finished,
 * using the session's context2.
 */
package jp.co.sellenix.androidlib.billing;

import android.widget.Toast;

final class CompleteNotifier implements Runnable {
	final PurchaseRequest owner;

	CompleteNotifier( PurchaseRequest ownr ) {
		this.owner = ownr;
	}

	public final void run() {
		Toast.makeText( this.owner.session.context2, "購入処理が完了しました", Toast.LENGTH_LONG ).show();
	}
}
