/*
 * Activity without a title bar that shows the bundled asset page about.html in a WebView. launch
 * starts it for result with request code 260 and pushes an AppState UI reference. handleResult
 * pops that reference again only when given 260. The PopUtils window is hidden on pause and shown
 * on resume.
 */
package jp.co.sellenix.advsys.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.muzhiwan.embed.sdk.PopUtils;
import com.muzhiwan.embed.utils.SDKUtils;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.Layouts;
import jp.co.sellenix.androidlib.ViewIds;

public class webview
  extends Activity
{
  public Resources getResources()
  {
    Resources localResources;
    // Looks up getBaseContext reflectively and returns that context's resources. Any failure in
    // the lookup or the call prints the trace and falls back to the superclass resources.
    try
    {
      Context localContext = (Context)getClass().getMethod("getBaseContext", new Class[0]).invoke(this, new Object[0]);
      localResources = localContext.getResources();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      localResources = super.getResources();
    }
    return localResources;
  }
  
  protected void onPause()
  {
    super.onPause();
    PopUtils.hideWindow(this);
  }
  
  protected void onResume()
  {
    super.onResume();
    PopUtils.showWindow(this);
  }
  
  public static void handleResult(int paramInt)
  {
    // Only 260, the request code launch passes to startActivityForResult, balances the push made
    // there.
    if (paramInt == 260) {
      AppState.popUiRef();
    }
  }
  
  public static void launch(Activity paramActivity)
  {
    paramActivity.startActivityForResult(new Intent(paramActivity.getBaseContext(), webview.class), 260);
    AppState.pushUiRef();
  }
  
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    PopUtils.xiaozemaliya(this);
    SDKUtils.setUnCaughtHandler(this);
    // Requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(Layouts.webview);
    ((WebView)findViewById(ViewIds.webview)).loadUrl("file:///android_asset/about.html");
  }
}
