/*
 * Background thread that polls the shared checker and reports through UI tasks posted to a
 * Handler. run first shows a progress dialog and polls every 500 ms until a state value ends the
 * waiting phase. It then dismisses the progress and keeps polling every 250 ms, posting
 * ProgressActionTask each round, until running is cleared or checker becomes null.
 */
package jp.co.sellenix.androidlib.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;

/**
 * 別スレッドで定期的に状態を確認する
 */
final class BillingPoller extends Thread {
	public Activity host = null;
	public Handler handler = null;
	public String message = new String();
	public boolean running = true;
	public AlertDialog dialog = null;

	final BillingActivity activity;

	BillingPoller( BillingActivity activity, Activity host ) {
		this.activity = activity;
		this.running = true;
		this.host = host;
		// A Handler built without a looper binds to the constructing thread, here the activity's
		// onCreate thread, so posted tasks run there and not on this poller.
		this.handler = new Handler();
	}

	private void showMessage( String message ) {
		this.message = message;
		if( dialog != null ) {
			dialog.dismiss();
			dialog = null;
		}
		handler.post( new ShowAlertTask( this ) );
	}

	@Override
	public final void run() {
		handler.post( new ShowProgressTask( this ) );
		// 情報更新の完了待ち
		while( running ) {
			if ( BillingActivity.checker == null ) {
				running = false;
				break;
			}
			BillingActivity.checker.poll();

			int state = BillingActivity.checker.getState();
			// State 20528 ends the wait but leaves running true, so monitoring continues; 20592
			// also clears running, so the second loop is skipped and the thread ends.
			if( state == 20528 ) {
				showMessage( BillingActivity.checker.getMessage() );
				BillingActivity.logError( "デバック時は問い合わせ失敗してもスレッドは終了させず続行させます" );
				BillingActivity.checker.clearError();
				break;
			}
			if( state == 20592 ) {
				showMessage( BillingActivity.checker.getMessage() );
				running = false;
				break;
			}
			if( state == 20560 ) {
				break;
			}

			yield();
			try {
				sleep( 500 );
			} catch( InterruptedException e ) {
				e.printStackTrace();
			}
		}
		handler.post( new DismissProgressTask( this ) );

		// 停止されるまで状態を監視し続ける
		while( running && BillingActivity.checker != null ) {
			BillingActivity.checker.poll();

			int state = BillingActivity.checker.getState();
			if( state == 20608 ) {
				showMessage( BillingActivity.checker.getMessage() );
				BillingActivity.checker.clearError();
			}
			handler.post( new ProgressActionTask( this ) );

			yield();
			try {
				sleep( 250 );
			} catch( InterruptedException e ) {
				e.printStackTrace();
			}
		}
	}
}
