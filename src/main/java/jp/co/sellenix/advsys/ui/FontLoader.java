/*
 * Downloads a single named file into a directory on external storage when the user taps a button.
 * Static fields carry the file name and the target subdirectory. onCreate fills them from the
 * intent extras and creates the URL pool, and the button handler builds a DownloadTask around
 * those values. Because the fields are static, values from an earlier launch remain when a later
 * intent carries no extras.
 */
package jp.co.sellenix.advsys.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.muzhiwan.embed.sdk.PopUtils;
import com.muzhiwan.embed.utils.SDKUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

import jp.co.sellenix.androidlib.Layouts;
import jp.co.sellenix.androidlib.ResourceIds;
import jp.co.sellenix.androidlib.ViewIds;
import jp.co.sellenix.androidlib.download.DownloadTask;
import jp.co.sellenix.androidlib.download.UrlPool;

/**
 * フォントをダウンロードするアクティビティです．
 * 呼び出すIntentによって動作を変更します．
 * Activity
 * <table>
 *   <th>Extras Key Name</th>
 *   <th>Type</th>
 *   <th>Summary</th>
 *   <tr><td>"DOWNLOAD_FILE"</td><td>String</td><td>ダウンロードしたいファイル名(URL)</td></tr>
 *   <tr><td>"DOWNLOAD_FILENAME"</td><td>String</td><td>ダウンロードしたファイルのファイル名</td></tr>
 *   <tr><td>"DOWNLOAD_FILE_DIRECTORY"</td><td>String</td><td>保存先ディレクトリ</td></tr>
 * </table>
 *
 */
public class FontLoader extends Activity {

	/**
	 * Set only from the "DOWNLOAD_FILENAME" extra; without extras it keeps the value from a
	 * previous launch, or null on the first one.
	 */
	static public String downloadFileName;
	static public String downloadDirectoryKey = "DOWNLOAD_FILE_DIRECTORY";
	/**
	 * ステータスを表します．
	 */
	public static boolean started = false;

	static public String downloadFile = "";
	/**
	 * Subdirectory appended to the external storage path by Get_DirectoryName; it must begin with
	 * a slash to form a valid path.
	 */
	static public String fontsPath = "/fonts"; 

	@Override 
	public Resources getResources() {
	    
	    // Gets the base context's resources through reflection and falls back to the default
	    // resources if the lookup or the call throws.
	    Resources res = null;
	    try {
	        Method m = getClass().getMethod( "getBaseContext" );
	        Context c = (Context)m.invoke( this );
	        res = c.getResources();
	    } catch( Exception e ) {
	        e.printStackTrace();
	        res = super.getResources(); 
	    }
	    return res;
	}
	
	private DownloadTask downloader = null;

    public UrlPool fontLoader = null;

	/**
	 * Builds the base URI from a scheme, a host and a path prefix; the task adds the file names to
	 * it.
	 */
	public static String Get_resourceURI(){

		String httpToken = "http://";

		String addr = "files.example";
		String urlPool = "/apldata/";
		
		return httpToken + addr + urlPool;
	}

	public static String Get_DirectoryName(){

    	String path = fontsPath;
    	// Example: storage at "/sdcard" with the default subdirectory gives "/sdcard/fonts".
    	return Environment.getExternalStorageDirectory().getPath() + path;
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		PopUtils.hideWindow(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * ダウンロードの起動ボタン
	 */
	public void onClickButton01(View v){

		// The task receives a list holding exactly one name, the one taken from the intent.
		ArrayList<String> map = new ArrayList<String>();
		map.add(downloadFileName);
		
		downloader = new DownloadTask(this, true);
		downloader.setBasePath(Get_DirectoryName());
		// The pool is cleared before the base URI is added, so repeated taps do not pile up
		// duplicate bases; it exists only after onCreate has run.
		fontLoader.clear();
		fontLoader.add(Get_resourceURI());
		downloader.setListener(fontLoader);
		downloader.allowCancel();
		downloader.enableErrorToast();
		downloader.setMode(1);
		downloader.execute(map);
	}

	// アクティビティの開始
	@Override
	public void onCreate(Bundle savedInstance){
		super.onCreate(savedInstance);
		PopUtils.xiaozemaliya(this);
		SDKUtils.setUnCaughtHandler(this);
		setResult(RESULT_CANCELED);

		setContentView(Layouts.fontLoader);
		TextView msg = (TextView)findViewById(ViewIds.fontLoaderText);
		msg.setText(ResourceIds.fontLoaderMessage);
		
		Bundle intentData = getIntent().getExtras();

		if(intentData != null) {
			downloadFile = (String)intentData.getCharSequence("DOWNLOAD_FILE");
			downloadFileName = (String)intentData.getCharSequence("DOWNLOAD_FILENAME");
			// When extras exist, this replaces the "/fonts" default with whatever the intent
			// carries under this key, falling back to "/fonts" when the key is absent.
			CharSequence directory = intentData.getCharSequence(downloadDirectoryKey);
			fontsPath = (directory != null) ? directory.toString() : "/fonts";
		}
		
		// Reset to false on each creation; the static value is shared by every instance.
		started = false;
		fontLoader = new UrlPool();
	}
	
	// アクティビティの終了
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		PopUtils.showWindow(this);
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
	}

}
