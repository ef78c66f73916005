/*
 * Sends a purchase request carrying a token and a cid through ApiRequest, then updates the shared
 * BillingManager session from the reply. A failed request ends the operation, restarts and stops
 * the session and posts UpdateNotifier. stat OK stores an OK ResultRecord, posts CompleteNotifier
 * and sets state 20560; any other stat puts the error text in message2 and sets state 20608.
 */
package jp.co.sellenix.androidlib.billing;

import java.util.Date;

/**
 * サーバへの購入リクエストクラス
 */
final class PurchaseRequest extends ApiRequest {
	BillingManager session;

	protected PurchaseRequest() {
		super( null );
	}

	public final void requestPurchase( String token, int cid) {
		this.cid = cid;
		String target = new String( url );
		// Example: with cid 3 and token abc the target becomes url?cmd=b&cid=3&token=abc.
		target += "?cmd=b";
		target += "&cid=" + this.cid;
		target += "&token=" + token;
		super.execute( target );
	}

	@Override
	protected final void onResult( int cmd, String stat, String result ) {
		if( cmd == 0 ) {
			String msg = "購入リクエスト自体に失敗した。[" + this.cid + "] Error[" + result + "]";

			BillingManager.endOperation();
			this.session.onStart();
			this.session.stop();
			if( this.session.handler != null ) this.session.handler.post( new UpdateNotifier( this ) );
		} else {
			if( stat.compareTo( "OK" ) == 0 ) {
				this.session.putItem( new ResultRecord( this.cid, new Date().getTime(), PurchaseResult.OK ) );
				this.session.stop();
				String msg = "購入完了 CID[" + this.cid + "]";

				BillingManager.beginOperation();
				if( this.session.handler != null ) this.session.handler.post( new CompleteNotifier( this ) );
				this.session.state = 20560;
			} else {
				String msg = "購入に失敗した。[" + this.cid + "]";

				BillingManager.endOperation();
				this.session.message2 = "購入処理に失敗しました。\nError: " + result;
				this.session.infoMessage = "";
				this.session.state = 20608;
			}
		}
	}
}
