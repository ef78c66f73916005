/*
 * Positive button of the point-shortage dialog: opens the pointneed_url string with an ACTION_VIEW
 * intent and sets BillingPage.skipWait.
 */
package jp.co.sellenix.clannad.event;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.clannad.R;

final class PointShortageLinkListener implements DialogInterface.OnClickListener
{
  final PointShortageButtonListener owner;
  
  PointShortageLinkListener(PointShortageButtonListener parent) {
	  this.owner = parent;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int whichButton)
  {
    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse((String)AppState.appContext.getResources().getText(R.string.pointneed_url)));
    
    // If no installed app handles the link, startActivity throws ActivityNotFoundException before
    // skipWait is set.
    AppState.activity.startActivity(intent);
    
    BillingPage.skipWait = true;
  }
}
