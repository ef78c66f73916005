/*
 * Click handler that opens the URL in string resource pointneed_url with an ACTION_VIEW intent and
 * then sets BillingFlow.pointsFlag; if no activity handles the intent, startActivity throws and
 * the flag stays unchanged.
 */
package jp.co.sellenix.clannad.billing;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.clannad.R;

final class PointUrlClickListener implements DialogInterface.OnClickListener {
	final BillingFlow owner;
	
	PointUrlClickListener(BillingFlow owner) {this.owner = owner;}
	
	@Override
	public final void onClick(DialogInterface dialog, int i) {
        final Intent pointIntent = new Intent("android.intent.action.VIEW", Uri.parse((String)AppState.appContext.getResources().getText(R.string.pointneed_url)));
        AppState.activity.startActivity(pointIntent);
        BillingFlow.pointsFlag = true;
	}
}
