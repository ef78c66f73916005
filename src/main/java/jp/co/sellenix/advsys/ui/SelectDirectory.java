/*
 * Activity for browsing the file system to choose a file or, in directory mode, to confirm the
 * current directory with a button. start packs the options into an Intent, stores the callback in
 * the static listener and launches the activity for a result. onCreate reads those options, loads
 * the start path into the entries Vector and binds a DirectoryListAdapter. loadDirectory refills
 * entries with a path header, an optional parent row, then subdirectories and files whose names
 * match the extension pattern; a null path gives a fixed list of system directories instead. Item
 * clicks and the Back key move between directories, and picks are passed to listener, whose
 * boolean answer decides whether the activity finishes.
 */
package jp.co.sellenix.advsys.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.muzhiwan.embed.sdk.PopUtils;
import com.muzhiwan.embed.utils.SDKUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;

import jp.co.sellenix.androidlib.DeviceInfo;
import jp.co.sellenix.androidlib.R;
import jp.co.sellenix.androidlib.util.Logger;

public class SelectDirectory extends Activity implements AdapterView.OnItemClickListener {
    ListView listView = null;
    /**
     * loadDirectory clears and refills this Vector in place, creating it only if it is null.
     */
    Vector entries = null;
    /**
     * null means the fixed list of system directories rather than a real folder.
     */
    String currentPath = null;
    /**
     * Regex matched against the whole file name. The default accepts "save.dat" but rejects
     * "README" and ".bashrc", because at least one character must come before a dot. A non-empty
     * EXTENSION extra replaces it completely.
     */
    private String extensionFilter = ".+\\.(.+)$";
    /**
     * true selects the select_directory layout with its confirm button; false selects select_file.
     */
    private boolean directoryMode = false;
    // 開始ディレクトリより上へ移動しない指定
    private boolean parentNoMove = false;
    /**
     * Held per instance; onCreate and onRestoreInstanceState replace it.
     */
    private DirectoryListAdapter adapter;
    /**
     * Compared with the listed path when parentNoMove is set; it stays empty unless a PATH extra
     * was given.
     */
    private String startPath = new String();
    public Activity activity = null;

    /**
     * Static: start sets it before launching, and the activity reads it in onCreate, onItemClick
     * and onDestroy. It is never set back to null here.
     */
    public static AdvUiCallback listener = null;
    @Override
    public Resources getResources() {
		// Looks up getBaseContext through reflection and returns that context's resources; on any
		// exception it logs the error and falls back to super.getResources().
		Resources rtn;
        try {
        	Method method = this.getClass().getMethod("getBaseContext");
        	Context context =  (Context) method.invoke(this);
        	rtn = context.getResources();
		} catch (Exception e) {
			e.printStackTrace();
			rtn = super.getResources();
		}
		return rtn;
    }

    @Override
	protected void onResume() {
		super.onResume();
		// showWindow here is paired with hideWindow in onPause.
		PopUtils.showWindow(this);
	}
    /**
     * ディレクトリ選択画面を起動する。
     *
     * @param callback {@link AdvUiCallback} Activity間の通知に使用するインスタンス
     */
    public static void start(final Activity calling, final Context context, final String path, final String extension, final boolean verDirectory, final boolean parentNoDirMove, final AdvUiCallback callback ) {
        final Intent intent = new Intent(context, SelectDirectory.class);

        // ディレクトリ選択モード指定
        intent.putExtra("DIRSELECTOPTION", verDirectory);
        // 初期パス指定
        intent.putExtra("PATH", path);
        // 読み出し時フィルタ拡張子
        intent.putExtra("EXTENSION", extension);
        // 開始ディレクトリより上へ移動しない指定
        intent.putExtra("PARENTS_DIRNOMOVE", parentNoDirMove);

        // With a null callback, the activity is not launched and only an error is logged.
        if (callback == null) {
            Logger.error("SelectDirectory::SelectListener: リスナーが設定されていません");
        }
        else {
        	listener = callback;
        	// Request code 0 is what the caller's onActivityResult receives.
        	final int CALLER_ID = 0;
        	calling.startActivityForResult(intent, CALLER_ID);
        }
    }


    /**
     * Rebuilds entries for Path and also sets currentPath; it always returns true.
     */
    private boolean loadDirectory(String Path) {
        currentPath = Path;

        if (entries != null && entries.size() > 0)
            entries.removeAllElements();

        if (entries == null)
            entries = new Vector();

        if (Path == null) {

            SelectEntry entry = new SelectEntry(this);
            entry.name = "/";
            entry.type = 0; // パス表示
            entries.add(entry);

            entry = new SelectEntry(this);
            // The root list holds a header "/" followed by the data, download cache, external
            // storage and root system directories, each as a type 2 folder.
            File dir = Environment.getDataDirectory();
            entry.name = dir.getName();
            entry.path = dir.getPath();
            entry.target = dir.getPath();
            entry.type = 2; // ディレクトリ
            entries.add(entry);

            entry = new SelectEntry(this);
            dir = Environment.getDownloadCacheDirectory();
            entry.name = dir.getName();
            entry.path = dir.getPath();
            entry.target = dir.getPath();
            entry.type = 2;
            entries.add(entry);

            entry = new SelectEntry(this);
            dir = Environment.getExternalStorageDirectory();
            // External storage under /mnt is listed as /mnt itself: "/mnt/sdcard" becomes name
            // "mnt", path "/mnt". Something like "/storage/emulated/0" keeps its own name "0" and
            // its full path.
            if(dir.getPath().indexOf("/mnt") == 0){
                entry.name = "mnt";
                entry.path = "/mnt";
                entry.target = entry.path;
            }else{
                entry.name = dir.getName();
                entry.path = dir.getPath();
                entry.target = dir.getPath();
            }
            entry.type = 2;
            entries.add(entry);

            entry = new SelectEntry(this);
            dir = Environment.getRootDirectory();
            entry.name = dir.getName();
            entry.path = dir.getPath();
            entry.target = dir.getPath();
            entry.type = 2;
            entries.add(entry);
        }
        else {
            if (entries == null)
                entries = new Vector();

            File file = new File(Path);
            // listFiles returns null when Path is not a readable directory, which leaves only the
            // header and parent rows.
            File[] files = file.listFiles();


            SelectEntry entry = new SelectEntry(this);
            entry.name = currentPath;
            entry.type = 0;
            entries.add(entry);

            // The parent is the text before the last separator: "/mnt/sdcard" gives "/mnt". For
            // "/mnt", sp is 0 and targetPath stays null, and onItemClick treats a null target as
            // the root list.
            int sp = Path.lastIndexOf(File.separator);
            String targetPath = null;
            if (sp > 0)
                targetPath = Path.substring(0, sp);

            // parentNoMoveの指定がオンのとき、かつ開始パスが同じなら上位リストを追加しない。
            if (parentNoMove) {
                // The test is an exact string comparison, so "/mnt/sdcard/" and "/mnt/sdcard"
                // count as different and the parent row is still added.
                if (this.startPath.compareTo(Path) != 0) {
                    entry = new SelectEntry(this);
                    entry.name = "../";
                    entry.target = targetPath;
                    entry.type = 1; // 上位ディレクトリ
                    entries.add(entry);
                }
            } else {
                entry = new SelectEntry(this);
                entry.name = "../";
                entry.target = targetPath;
                entry.type = 1;
                entries.add(entry);
            }

            if (files != null) {
                for (File child : files) {
                    // Directories are always listed regardless of the filter; other entries appear
                    // only if their full name matches extensionFilter.
                    if (child.isDirectory()) {
                        entry = new SelectEntry(this);
                        entry.name = child.getName();
                        entry.path = child.getPath();
                        entry.target = child.getPath();
                        entry.type = 2;
                        entries.add(entry);
                    }
                    else if (child.getName().matches(extensionFilter)) {
                        entry = new SelectEntry(this);
                        entry.name = child.getName();
                        entry.path = child.getPath();
                        entry.target = child.getPath();
                        entry.type = 3; // ファイル
                        entries.add(entry);
                    }
                }
            }
        }

        return true;
    }




    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {

        // Back is acted on at ACTION_DOWN, which returns false; every other action of the Back key
        // returns true, and other keys go to the default handling.
        if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (e.getAction() == KeyEvent.ACTION_DOWN) {

                // On the root list, Back finishes, and so does Back at startPath when parentNoMove
                // is set.
                if (currentPath == null) {
                    finish();
                }
                else if (parentNoMove && startPath.compareTo(currentPath) == 0) {
                        finish();
                }
                else {
                    String path = currentPath;
                    // Moves up one level: "/mnt/sdcard" becomes "/mnt", and "/mnt" (sp 0) becomes
                    // null, which is the root list.
                    int sp = path.lastIndexOf("/");
                    if (sp > 0) {
                        path = path.substring(0, sp);
                        currentPath = path;
                    }
                    else
                        currentPath = null;
                    loadDirectory(currentPath);
                    adapter.notifyDataSetChanged();
                    listView.setAdapter(adapter);
                }
                return false;
            }
            return true;
        }
        return super.dispatchKeyEvent(e);
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PopUtils.xiaozemaliya(this);
        SDKUtils.setUnCaughtHandler(this);
        // 結果をNGで初期化
        setResult(Activity.RESULT_CANCELED);
        // 全画面表示にする
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // タイトル非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        activity = this;
        // 値を受け取る
        Intent intent = getIntent();
        // Without extras, both directoryMode and parentNoMove are false.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                directoryMode = bundle.getBoolean("DIRSELECTOPTION");
                parentNoMove = bundle.getBoolean("PARENTS_DIRNOMOVE");
            }
            else {
                directoryMode = false;
                parentNoMove = false;
            }
        }

        if (!directoryMode) {
            setContentView(R.layout.select_file);
        }
        else {
            setContentView(R.layout.select_directory);
            Button btn = (Button)findViewById(R.id.select_button);
            // Only the directory layout has the select button.
            btn.setOnClickListener(new SelectConfirmListener(this));
        }

        listView = (ListView)findViewById(R.id.file_list);
        listView.setOnItemClickListener(this);
        entries = new Vector();
        String path = null;
        // The list is loaded and the adapter bound only when getExternalStorageStatus returns 1;
        // otherwise the ListView has no adapter.
        if (intent != null && DeviceInfo.getExternalStorageStatus() == 1) {

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                path = bundle.getString("PATH");
                // Without a PATH extra, path stays null, the root list is loaded and startPath
                // stays empty.
                if (path != null)
                    startPath = path;
                String ext = bundle.getString("EXTENSION");
                // An empty or missing EXTENSION keeps the default pattern.
                if (ext != null && ext.length() > 0)
                    extensionFilter = ext;
            }

            loadDirectory(path);
            adapter = new DirectoryListAdapter(this, entries);
            listView.setAdapter(adapter);
        }

		// listener.init runs after the list is set up, and only if start or an earlier call left a
		// listener.
		if (listener != null) {
			listener.init(this);
		}

    }

	@Override
	protected void onDestroy() {
		if (listener != null) {
			// reset is called on every destroy, including a finish triggered by a pick.
			listener.reset();
		}
		this.activity = null;
		super.onDestroy();
	}

	/*
     * (非 Javadoc)
     *
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
     *      android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        SelectEntry entry = (SelectEntry)entries.get(position);

        int type = entry.type;
        // Header rows carry no target and are ignored.
        if (type == 0) {
            return;
        }

        String Path = entry.target;
        // A null target comes from the parent row of a top-level path and reloads the root list.
        if (Path == null) {
            loadDirectory(Path);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
        else {
            File file = new File(Path);
            // Directories open in place, while any other entry is offered to listener.selectEntry.
            if (file.isDirectory()) {

                loadDirectory(Path);
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);

            }
            else {
				// The activity stays open when selectEntry returns false, so the user can pick
				// again.
				if (listener.selectEntry(entry)) {
					if (activity != null) {
						activity.finish();
					}
				}

            }
        }
    }


	@Override
	protected void onPause() {
		super.onPause();
		PopUtils.hideWindow(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reloads the directory saved under "DIR"; a null value restores the root list. The
        // adapter built in onCreate is replaced with a new one.
        currentPath = savedInstanceState.getString("DIR");
        loadDirectory(currentPath);
        adapter = new DirectoryListAdapter(this, entries);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores currentPath so that onRestoreInstanceState can reopen the same folder.
        outState.putString("DIR", currentPath);
    }
}
