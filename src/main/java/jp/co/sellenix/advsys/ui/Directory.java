/*
 * Lets the user browse the file system and pick a file whose name matches a regular expression. It
 * defaults to TTF fonts and can take a start directory and a filter from the intent. loadDirectory
 * rebuilds the shared entries vector for a path, or for a fixed set of top-level system
 * directories when the path is null. Clicks, the back key and state restore all change
 * currentPath, reload entries and rebind the one adapter. Choosing a file opens a confirmation
 * dialog whose listeners receive the chosen entry, and a one-time notice dialog appears on the
 * first resume after creation.
 */
package jp.co.sellenix.advsys.ui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.muzhiwan.embed.sdk.PopUtils;
import com.muzhiwan.embed.utils.SDKUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;

import jp.co.sellenix.androidlib.ResourceIds;

/**
 * フォントファイルを選択するためのアクティビティです．
 * Activity
 * <table>
 *   <th>Extras Key Name</th>
 *   <th>Type</th>
 *   <th>Summary</th>
 *   <tr><td>"PATH"</td><td>String</td><td>最初に表示するディレクトリ</td></tr>
 *   <tr><td>"EXTENSION"</td><td>String</td><td>表示するファイル名の正規表現</td></tr>
 * </table>
 *
 */
public class Directory extends ListActivity {

	/**
	 * Static, so it outlives a single instance; onDestroy clears it only when it is still the
	 * adapter bound to this list.
	 */
	private static DirectoryAdapter adapter; 

	Vector entries = null;
	String currentPath = null;	
	/**
	 * Matched with String.matches, so the whole file name must fit the pattern, not just a part of
	 * it.
	 */
	private String fileFilter = ".+\\.(TTF|ttf)$";

	private boolean firstResume = true;
	AlertDialog infoDialog = null;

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
	
	/**
	 * 現在位置からディレクトリのファイル一覧を取得します
	 * 補足 : 常にtrueを返す
	 */
	private boolean loadDirectory(String path){
		
		currentPath = path;
		
		// The vector is emptied in place rather than replaced, because the adapter holds this same
		// vector and sees the new contents after notifyDataSetChanged.
		if(entries != null && entries.size() > 0){
			entries.removeAllElements();
		}
		
		if(entries == null){
			entries = new Vector();
		}
		
		// A null path stands for the top-level list, which has no "../" entry; currentPath is then
		// null too, and the back key and state saving read it that way.
		if(path == null){ 
		
			// type : 0=情報 1=上へ 2=ディレクトリ 3=ファイル
			DirectoryEntry root = new DirectoryEntry(this);
			root.name = "/";
			root.type = 0;
			entries.add(root);
	
			File directory;
			directory = Environment.getDataDirectory();
			DirectoryEntry data = new DirectoryEntry(this);
			data.name = directory.getName();
			data.path = directory.getPath();
			data.target = directory.getPath();
			data.type = 2;
			entries.add(data);
			
			directory = Environment.getDownloadCacheDirectory();
			DirectoryEntry downloadCache = new DirectoryEntry(this);
			downloadCache.name = directory.getName();
			downloadCache.path = directory.getPath();
			downloadCache.target = directory.getPath();
			downloadCache.type = 2;
			entries.add(downloadCache);
			
			directory = Environment.getExternalStorageDirectory();
			DirectoryEntry externalStorage = new DirectoryEntry(this);
			
			// When external storage lives under /mnt, the entry points at /mnt itself rather than
			// at the storage directory.
			if(directory.getPath().indexOf("/mnt") == 0){
				externalStorage.name = "mnt";
				externalStorage.path = "/mnt";
				externalStorage.target = "/mnt";
			}else{
				externalStorage.name = directory.getName();
				externalStorage.path = directory.getPath();
				externalStorage.target = directory.getPath();
			}
			externalStorage.type = 2;
			entries.add(externalStorage);

			directory = Environment.getRootDirectory();
			DirectoryEntry system = new DirectoryEntry(this);
			system.name = directory.getName();
			system.path = directory.getPath();
			system.target = directory.getPath();
			system.type = 2;
			entries.add(system);
	
			if(Environment.getExternalStorageState().compareTo("external") == 0){
				directory = Environment.getExternalStorageDirectory();
				DirectoryEntry removable = new DirectoryEntry(this);
				removable.name = Environment.getExternalStorageState() + "_" + directory.getName();
				removable.path = directory.getPath();
				removable.target = directory.getPath();
				removable.type = 2;
				entries.add(removable);
			}
			
		}else{ 

			if(entries == null){
				entries = new Vector();
			}
			
			File directory = new File(path);
			File files[] = directory.listFiles();
	
			DirectoryEntry root = new DirectoryEntry(this);
			root.name = currentPath;
			root.type = 0;
			entries.add(root);
	
			String parentPath;
			// Parent is everything before the last slash: "/sdcard/fonts" gives "/sdcard", while
			// "/sdcard" has its slash at index 0 and gives null, so "../" then leads back to the
			// top-level list.
			int index = path.lastIndexOf("/");
			if(index > 0){
				parentPath = path.substring(0, index);
			}else{
				parentPath = null;
			}
			DirectoryEntry parent = new DirectoryEntry(this);
			parent.name = "../";
			parent.target = parentPath;
			parent.type = 1;
			entries.add(parent);
	
			// listFiles returns null for unreadable paths or non-directories; the list then holds
			// only the header and "../" entries.
			if(files != null){
				for(File file : files){
					if(file.isDirectory()){
						DirectoryEntry resource = new DirectoryEntry(this);
						resource.name = file.getName();
						resource.path = file.getPath();
						resource.target = file.getPath();
						resource.type = 2;
						entries.add(resource);
					
					}else if(file.getName().matches(fileFilter)){
						DirectoryEntry resource = new DirectoryEntry(this);
						resource.name = file.getName();
						resource.path = file.getPath();
						resource.target = file.getPath();
						resource.type = 3;
						entries.add(resource);
					}
				}
			}
		}
		return true;
	}

	/**
	 * キーイベントにて戻るボタンを押した場合の振る舞いを定義する
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent e){
		
		boolean ret = false;
		// Back on key-down either climbs one level by the same last-slash rule as loadDirectory
		// or, at the top-level list, finishes with the canceled result set in onCreate. Back
		// key-up is consumed by returning true, and all other keys go to the default dispatch.
		if(e.getKeyCode() == KeyEvent.KEYCODE_BACK){
			if(e.getAction() == KeyEvent.ACTION_DOWN){
				if(currentPath == null){
					finish(); // キャンセルと同じ結果を出す
				}else{
					String path = currentPath;
					int index = path.lastIndexOf("/");
					if(index > 0){
						currentPath = path.substring(0, index);
					}else{
						currentPath = null;
					}

					loadDirectory(currentPath);
					adapter.notifyDataSetChanged();
					setListAdapter(adapter);
				}
			}else{
				// 反応しない
				ret = true;
			}
		}else{
			ret = super.dispatchKeyEvent(e);
		}
		return ret;
	}

	/**
	 * リソースの挿入、アダプタの設定
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		PopUtils.xiaozemaliya(this);
		SDKUtils.setUnCaughtHandler(this);
		// Canceled is the default result, so leaving without confirming a file reports
		// cancellation.
		setResult(RESULT_CANCELED);

		setContentView(getListView());

		entries = new Vector<DirectoryEntry>();
		
		// The list is loaded and the adapter created only when external storage is mounted;
		// otherwise no adapter is bound.
		if(Environment.getExternalStorageState().compareTo(Environment.MEDIA_MOUNTED) == 0 /* マウントされていると */){
			
			String startDirectory = null;
			Bundle extras = getIntent().getExtras();
			if(extras != null){
				startDirectory = extras.getString("PATH");
				String extension = extras.getString("EXTENSION");
				if(extension != null && extension.length() > 0){
					fileFilter = extension;
				}
			}
	
			loadDirectory(startDirectory);
			adapter = new DirectoryAdapter(this, entries);
			setListAdapter(adapter);
		}

		firstResume = true;
	}
	
	@Override
	protected void onDestroy(){
		firstResume = true;
		// The static adapter may already have been replaced by a newer instance, so it is only
		// cleared when it still belongs to this one.
		if(getListAdapter() == adapter){
			adapter = null;
		}
		super.onDestroy();
	}

	/**
	 * リストクリック時の挙動を描く
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		DirectoryEntry entry = (DirectoryEntry)entries.get(position);
		// Type 0 is the header row and does nothing when clicked.
		if(entry.type == 0){
			return;
		}

		// Only a "../" entry from a first-level directory has a null target, and loading null
		// shows the top-level list.
		if(entry.target == null){ // 戻るを押した場合
			loadDirectory(entry.target);
			adapter.notifyDataSetChanged();
			setListAdapter(adapter);
		
		}else{ // ディレクトリもしくはファイルを選択した場合
			
			File file = new File(entry.target);
			if(file.isDirectory()){ // ディレクトリを選択した場合
				loadDirectory(entry.target);
				adapter.notifyDataSetChanged();
				setListAdapter(adapter);
			}else{ // ファイルを選択した場合
				AlertDialog.Builder dlg;
				dlg = new AlertDialog.Builder(this);
				dlg.setTitle("フォント設定");
				dlg.setMessage("フォントを読み込んだファイルに設定しますか？");
				// The confirm listener gets the entry, so the choice is acted on only if the user
				// presses the positive button.
				dlg.setPositiveButton("はい", new DirectoryConfirmListener(this, entry));
				dlg.setNegativeButton("いいえ", new DirectoryCancelListener(this));
				dlg.show();
			}
		}
	}

	@Override
	protected void onPause(){
		super.onPause();
		PopUtils.hideWindow(this);
		// The notice dialog is dismissed on pause and the field cleared, so no dialog stays tied
		// to a paused window.
		if(infoDialog != null && infoDialog.isShowing()){
			infoDialog.dismiss();
		}
		infoDialog = null;
	}

	/**
	 * 保存されたディレクトリを復元してリストを作り直す
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the directory saved under "DIR", where null means the top-level list, and binds
		// a fresh adapter over the rebuilt entries.
		currentPath = savedInstanceState.getString("DIR");
		loadDirectory(currentPath);
		adapter = new DirectoryAdapter(this, entries);
		setListAdapter(adapter);
	}
	
	/**
	 * ダイアログ表示
	 */
	@Override
	protected void onResume(){
		super.onResume();
		
		PopUtils.showWindow(this);
		
		// firstResume is set true in onCreate and onDestroy, so the notice appears once per
		// creation and not on every return to the screen.
		if(firstResume){
			firstResume = false;
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getText(ResourceIds.directoryNoticeTitle));
			builder.setMessage(getText(ResourceIds.directoryNoticeMessage));
			builder.setPositiveButton("OK", null);
	
			infoDialog = builder.create();
			infoDialog.show();
		}
	}

	/**
	 * 現在のディレクトリを保存する
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// At the top-level list this stores null, which restore treats as the top-level list
		// again.
		outState.putString("DIR", currentPath);
	}
	

	@Override
	protected void onStart() {
		super.onStart();
	}

}
