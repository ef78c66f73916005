/*
 * Yes button of the browser prompt: opens the support URL from string resources with an
 * ACTION_VIEW intent. The AlertDialog button closes the prompt by itself, which fires
 * BrowserDialogDismissListener.
 */
package jp.co.sellenix.clannad.event;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.clannad.R;

final class SupportLinkListener
  implements DialogInterface.OnClickListener
{
  final WebButtonClickListener outer;

  SupportLinkListener(WebButtonClickListener listener)
  {
    this.outer = listener;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    Intent intent = new Intent("android.intent.action.VIEW"
      , Uri.parse((String)AppState.appContext.getResources().getText(R.string.billsupport_url)));
    AppState.activity.startActivity(intent);
  }
}
