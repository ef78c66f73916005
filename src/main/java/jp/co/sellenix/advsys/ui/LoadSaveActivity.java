/*
 * Shows a list of save slots for loading or saving, chosen by the "mode" extra. The caller's save
 * data arrives as a serializable extra. A background ImageLoader thread runs while the screen is
 * open, and the scroll callback records the visible row range in static fields. Other code can
 * read that range through the synchronized isInRange, and reach the live screen through the static
 * instance. The pending slot is set outside the shown methods; saveSlot and loadSlot consume it.
 * finish tears the pieces down in a fixed order: dialog, loader thread, list bindings, bitmap
 * cache.
 */
package jp.co.sellenix.advsys.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.muzhiwan.embed.sdk.PopUtils;
import com.muzhiwan.embed.utils.SDKUtils;

import java.io.Serializable;
import java.lang.reflect.Method;

import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.backup.SaveSlot;
import jp.co.sellenix.advsys.image.BitmapCache;
import jp.co.sellenix.advsys.image.ImageLoader;
import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.Drawables;
import jp.co.sellenix.androidlib.Layouts;
import jp.co.sellenix.androidlib.ViewIds;
import jp.co.sellenix.androidlib.util.TaggedLog;

public class LoadSaveActivity extends Activity implements AbsListView.OnScrollListener{

	
	/**
	 * Points at the live screen from onCreate until finish clears it.
	 */
	public static LoadSaveActivity   instance = null;

    /**
     * Written only through setRange or by onCreate's reset, and read by isInRange; onCreate resets
     * both to zero so every row counts until the first scroll.
     */
    public static int rangeStart = 0;
    public static int rangeLength = 0;

	public static Handler handler = new Handler();

	public Bitmap    bitmap;
	public ImageLoader loaderThread;
	
	/**
	 * Minus one means no slot is pending; saveSlot and loadSlot read it and reset it before doing
	 * any work.
	 */
	int pendingSlot = -1;

    // セーブ/ロード ダイアログの ListView
    private ListView listView = null;

    // セーブ/ロード ダイアログの Adapter
    private SaveSlotAdapter adapter = null;

    // 現在のセーブ/ロードモード （ロード＝１、セーブ＝２）
    int mode = 0;

    // セーブデータ 引数で渡されたものを保持しておく
    SaveSlot saveData = null;

    public boolean dirty = false;

    // ダイアログ（確認ページ）を破棄する為
    public Dialog dialog = null;
	/** ログ. */
	private TaggedLog log = new TaggedLog("LoadSaveActivity");

	/**
	 * リソースの取得
	 */
	@Override 
    public Resources getResources() { 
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
	@Override
	protected void onPause(){
		super.onPause();
		PopUtils.hideWindow(this);
	}
	@Override
	protected void onResume(){
		super.onResume();
		PopUtils.showWindow(this);
	}
    public static final void handleKey(int keycode) {
    	switch (keycode) {
    	case 258:
    		AppState.popUiRef();
    		break;
    	}
    }

	public boolean listenersAttached = false;
	
	
	 /**
	  * Synchronized with isInRange, so a reader never sees a start from one scroll and a length
	  * from another.
	  */
	 private static synchronized void setRange(int first, int length){
	    	rangeStart  = first;
	    	rangeLength = length;
	    }
	    
    
    public static synchronized boolean isInRange(int n) {
        // A length of 0 means no range has been reported yet, so every row counts. The start is
        // inclusive and the end exclusive: start 3 and length 5 accept 3 through 7.
        return (rangeLength == 0) || (rangeStart <= n && rangeStart + rangeLength > n);
    }
    public static int getRangeLength() {
    	return rangeLength;
    }
        
	  // アイテムクリック時の処理 
    public AdapterView.OnItemClickListener itemClickListener = null;
    
	/**
	 * セーブスロットの保存を実行するフック. 
	 */
    protected final boolean saveSlot(){
    	// The slot is consumed first, so each pending request runs at most once even if the write
    	// fails.
    	int slot = pendingSlot;
        pendingSlot = -1;
        boolean success = true;
        // The general save data is written before the slot check, so it is written even when no
        // slot is pending. The non-short-circuit &= makes the slot write run even after a failed
        // file write, while either failure still gives false.
        success &= SaveData.getInstance().writeFile();
		if(slot < 0){
			return false;
		}
        success &= SaveDataManager.writeSlot(slot, saveData); // 引数に固有のセーブクラスも渡す

        return success;
    }

	/**
	 * セーブスロットの読み込みを実行するフック. 
	 */
    protected final boolean loadSlot() {
    	int slot = pendingSlot;
        pendingSlot = -1;
        boolean success = true;
        // Unlike saveSlot, there is no negative check here; minus one is passed on as is.
        success &= SaveDataManager.loadSlot(slot);
        return success;
    }

	/**
	 * 画面破棄.
	 */
    @Override
	public void finish() {

    	// ダイアログを消す
    	if(dialog != null){
    		dialog.dismiss();
    		dialog = null;
        }

    	// 画像読み込み処理のスレッドを終了
    	if(loaderThread != null){
    		// The loop is stopped and joined before the bitmap cache is cleared, so the loader
    		// thread has exited before its images go away.
    		loaderThread.stopLoop();
    		try {
    			loaderThread.join();
    		} catch(InterruptedException e) {
    			e.printStackTrace();
    		}
		}
    	loaderThread = null;	
    	
    	// リストにアダプタを除去して 選択リスナーを削除する
        if(listView != null) {
        	// The adapter and click listener are detached before the fields are cleared; a null
        	// list here means finish has already run once.
        	listView.setAdapter(null);
        	listView.setOnItemClickListener(null);
		}else{
			log.error("LoadSaveActivity::finish()が二重によばれている可能性あり");
		}
        // 各member 変数を nullにして解放
        adapter = null;
    	itemClickListener = null;
    	listView = null;
    	    	
    	super.finish();
		
		// 読み込んでいた、イメージキャッシュを消す
		BitmapCache.clearAll(); 		
		
    	// Cleared after super.finish, so other code holding the static reference sees null once
    	// the screen is gone.
    	instance      = null;

		// 画像オブジェクトをnullのGCへ
		bitmap        = null;

		// ガーベージコレクタを動かす
		System.gc();
    }

	/**
	 * 画面生成. 
	 * @param savedInstanceState インテントの復旧情報
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	PopUtils.xiaozemaliya(this);
        SDKUtils.setUnCaughtHandler(this);
    	instance = this;
    	// 全画面を設定
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	setContentView(Layouts.loadSave);

    	listView = (ListView)findViewById(ViewIds.saveSlotList);
    	ImageView backImageView = (ImageView)findViewById(ViewIds.backImage);
    	ImageView frontImageView = (ImageView)findViewById(ViewIds.frontImage);

    	Bundle bundle = getIntent().getExtras();
    	if(bundle != null){

    		// ロードモードと、セーブモードを切り替える
    		mode = bundle.getInt("mode");
            // Mode 1 picks the load images and mode 2 the save images; any other value leaves both
            // image views with their layout defaults.
            if(mode == 1){
            	backImageView.setImageResource(Drawables.loadBackground);
            	frontImageView.setImageResource(Drawables.loadForeground);
            } else if(mode == 2){
            	backImageView.setImageResource(Drawables.saveBackground);
            	frontImageView.setImageResource(Drawables.saveForeground);
            }
            
    	}
    	// セーブデータも引き受ける
    	Bundle b = this.getIntent().getExtras();
    	if(b != null) {
        	Serializable ser = b.getSerializable("save_data");
        	// A missing extra leaves saveData null, and saveSlot then passes null to writeSlot.
        	saveData = ser == null ? null : (SaveSlot)ser; // セーブスロットへ
    	}

        adapter = new SaveSlotAdapter(this);


        listView.setAdapter(adapter);
        listView.setDivider(getResources().getDrawable(Drawables.slotDivider));
        
		int latest = SaveDataManager.latestSlot();
		// Moves the list to the most recent slot, or to the first row when latestSlot reports a
		// negative value.
		listView.setSelection(latest < 0 ? 0 : latest);
		listenersAttached = false;
        
        // DirectoryDialogs receives this activity and handles slot clicks.
        itemClickListener = new DirectoryDialogs(this);
    	listView.setOnItemClickListener(itemClickListener);
    	
    	// A new loader thread starts on each creation; finish stops it and waits for it to exit.
    	loaderThread = new ImageLoader();
    	loaderThread.start();
    	
    	instance = this;
    	rangeStart  = 0;
    	rangeLength = 0;
    	listView.setOnScrollListener(this);  
		listView.setDrawingCacheEnabled(false);
		listView.setScrollingCacheEnabled(false);
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Each scroll overwrites the range with the current first visible row and the number of
		// visible rows.
		setRange(firstVisibleItem, visibleItemCount);
	}

}
