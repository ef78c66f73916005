/*
 * Base Activity that drives billing through the static checker and a background BillingPoller.
 * onCreate starts billing and replaces any running poller with one for this activity; finish and
 * onDestroy both dismiss the dialogs, release the checker and stop the poller. stopPoller clears
 * the static field, so its second call does nothing. Intents delivered to this activity are
 * forwarded to checker.handleIntent.
 */
package jp.co.sellenix.androidlib.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

/**
 * Activity クラスをラップして支払い処理を行う
 */
public abstract class BillingActivity extends Activity {
	/**
	 * Static, so every instance shares one poller and one checker; checker must be assigned before
	 * onCreate, or billing and polling are skipped with only an error logged.
	 */
	public static BillingPoller poller = null;
	public static BillingProvider checker = null;
	public ProgressDialog progressDialog = null;
	public AlertDialog alertDialog = null;

	abstract public void onReady();

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		logInfo( "BillingActivity: onCreate" );

		getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
		// requestWindowFeature must run before any content view is set, so subclasses should call
		// super.onCreate before setContentView.
		requestWindowFeature( Window.FEATURE_NO_TITLE );

		if( checker == null ) {
			logError( "CheckBillクラスが設定されてません" );
		} else {
			if( ! checker.startBilling() ) {
				logError( "アプリ内課金が使えない" );
			}

			// 認証タスク開始
			stopPoller();
			poller = new BillingPoller( this, this );
			poller.start();
		}
	}

	@Override
	protected void onDestroy() {
		logInfo( "BillingActivity: onDestroy()" );
		if( progressDialog != null ) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if( alertDialog != null ) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		if( checker != null ) {
			checker.release();
		}
		stopPoller();

		super.onDestroy();
	}

	@Override
	public void finish() {
		logInfo( "BillingActivity: finish()" );
		if( checker != null ) {
			checker.release();
		}
		stopPoller();
		if( progressDialog != null ) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if( alertDialog != null ) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		super.finish();
	}

	@Override
	protected void onNewIntent( Intent intent ) {
		super.onNewIntent( intent );
		if( checker != null ) {
			checker.handleIntent( intent );
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if( checker != null ) {
			checker.pause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if( checker != null ) {
			checker.resume();
		}
	}

	private static void stopPoller() {
		if( poller != null ) {
			poller.running = false;
			try {
				// join blocks the calling thread until run sees running false, which can take up
				// to one 500 ms sleep plus a poll call.
				poller.join();
			} catch( InterruptedException e ) {
				e.printStackTrace();
			}
			poller.host = null;
			poller = null;
		}
	}

	static void logInfo( String message ) {
		Log.i( "BillingActivity", message );
	}

	static void logError( String message ) {
		Log.e( "BillingActivity", message );
	}
}
