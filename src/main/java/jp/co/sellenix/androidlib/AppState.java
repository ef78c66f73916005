/*
 * Holds process-wide static state and the shared managers that the GL and UI layers read and
 * write. The static initializer creates the managers and fills the font cache with common kana and
 * punctuation. init(Context) must run next to set the context, debug flag, version and storage
 * paths. onDrawFrame is called each frame from the renderer: it refreshes the font texture, draws
 * sprites between the viewport's frame calls, and advances frameCount. The UI reference count and
 * uiActive together decide isUiActive, and releasing the last reference asks the frame scheduler
 * to reset.
 */
package jp.co.sellenix.androidlib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.androidlib.font.FontCache;
import jp.co.sellenix.androidlib.d.FrameScheduler;
import jp.co.sellenix.androidlib.graphics.RenderDevice;
import jp.co.sellenix.androidlib.graphics.SpriteManager;
import jp.co.sellenix.androidlib.input.TouchManager;
import jp.co.sellenix.androidlib.license2.LicenseManager;
import jp.co.sellenix.androidlib.sound.AudioManager;
import jp.co.sellenix.androidlib.util.Logger;
import jp.co.sellenix.androidlib.vibration.VibrationController;

/**
 * アプリ全体をひっぱる変数、関数の集積地
 *
 */
public final class AppState
{
	/** デバッグモードか */
	public static boolean					debugMode = false;
	/** 現在Androidの方でUI操作中か */
	private static boolean					uiActive = false;
	/** UI操作中かのカウンター */
	public static int						uiRefCount = 0;
	/** Android側のUI状態を表す */
	public static int						uiStateCode = -1;
	/** FPS */
	public static int						lastFps = 0;
	/** Logcatに毎秒のFPS情報を出力 */
	public static boolean					logFps = false;

	/** OpenGLグローバルコンテキスト */
	public static volatile GL10				gl = null;
	/** アクティビティ */
	public static Activity					activity = null;

	public static DisplayMetrics			displayMetrics = new DisplayMetrics ();
	/** 描画用サーフェスビュー */
	public static volatile GlSurfaceView 			surfaceView = null;
	/** アプリケーションコンテキスト */
	public static Context					appContext = null;
	/** メッセージ送信先のハンドラ */
	public static Handler					messageHandler = null;
	/** パッケージ名 */
	public static String					packageName = null;
	/** Android ID */
	public static String					androidId = null;
	/** LicenseManager */
	public static LicenseManager			textureLoader = null;
	/** フルスクリーンモードか */
	public static boolean					fullScreen = false;
	/** サーフェスの利用可能状態 */
	public static boolean					surfaceReady = false;
	/** OpenGL ES が初期化済みかどうか */
	public static boolean					glReady = false;
	/** タッチイベント取得を許可するかどうか */
	public static boolean					touchEnabled = false;
	/** サウンド鳴動を許可するかどうか */
	public static boolean					soundEnabled = false;
	/** ステータス文字列 */
	public static String					statusText = "";
	/** 垂直同期に合わせて描画するか */
	public static boolean					vsyncEnabled = true;
	/** 本体内で利用するファイルパス */
	public static String					localFilesPath = null;
	/** SDカードのルートパス */
	public static String					sdRootPath = null;
	/** SDカードの利用可能なアプリ専用パス */
	public static String					sdDataPath = null;
	/** アプリケーションのバージョン(内部管理) */
	public static int						versionCode = 0;
	/** アプリケーションのバージョン(外部表示用) */
	public static String					versionName = null;
	/** 入力マネージャー */
	public static TouchManager				inputManager = null;
	/** フレーム進行管理 */
	public static FrameScheduler			frameScheduler = null;
	/** フレームが一回でも描画されたか */
	public static volatile boolean			frameDrawn = false;
	/** サウンドマネージャー */
	public static AudioManager					soundManager = null;
	public static VibrationController			touchManager = null;
	/** 通算フレームカウント Long.MAX_VALUE に達すると0に戻る */
	public static volatile long				frameCount = 0;
	public static boolean					fastSurface = false;
	/** 描画済みかつAPI13以下の場合、描画せずglFinishのみ呼ぶ */
	public static boolean					finishOnOldSdk = false;
	public static boolean					ready = false;
	/** ゲームが中断(ポーズ)状態か */
	public static boolean					suspended = false;
	/** 中断データの保存とメニューを止めるか */
	public static boolean					locked = false;
	/** バックログを開けなくするか */
	public static boolean					backlogLocked = false;
	/** ムービーが再開待ちか */
	public static boolean					resumeFlag = false;
	/** リソース管理インスタンス */
	public static ResourceManager			resourceManager = new ResourceManager ();
	/** ビューポート */
	public static RenderDevice				viewport = null;
	/** スプライト管理 */
	public static SpriteManager				spriteManager = null;
	/** Font キャッシュ */
	public static FontCache					fontCache = null;

	/**
	 * UI参照カウントを増やす
	 */
	public static void pushUiRef () {
		// Paired with popUiRef; while the count is nonzero, isUiActive reports true whatever
		// uiActive holds.
		AppState.uiRefCount++;
		Logger.info ("UI参照カウンター[" +	AppState.uiRefCount + "]");
	}

	static {
		// Runs once when the class is first loaded, so every manager exists before init or
		// onDrawFrame can touch it.
		inputManager = TouchManager.getInstance ();
		frameScheduler = FrameScheduler.instance ();
		viewport = new RenderDevice ();
		spriteManager = SpriteManager.getInstance ();
		soundManager = new AudioManager ();
		touchManager = VibrationController.getInstance ();
		textureLoader = LicenseManager.getInstance ();

		long startTime, endTime;

		// Times only the font cache setup and preloading, not the manager creation above.
		startTime = System.nanoTime ();
		fontCache = new FontCache ();
		// The cache is reinitialized before any character is added to it.
		fontCache.reinitialize ();
		// よく使う文字をフォントキャッシュに事前登録する
		final String preReadStr = "あいうえお"
				+ "かきくけこ"
				+ "さしすせそ"
				+ "たちつてと"
				+ "なにぬねの"
				+ "はひふへほ"
				+ "まみむめも"
				+ "やゆよ"
				+ "らりるれろ"
				+ "わを"
				+ "ん、。が"
				+ "ぎぐげご"
				+ "ざじずぜぞ"
				+ "たぢづでど"
				+ "ばびぶべぼ"
				+ "！？・…"
				+ "「」『』";
		// Each UTF-16 unit is cached on its own; every character in this string is a single unit,
		// so one iteration matches one glyph.
		for (int i=0; i < preReadStr.length(); i++) {
			fontCache.cacheChar (preReadStr.charAt (i), null);
		}
		endTime = System.nanoTime ();
		// toMillis truncates, so 12,700,000 ns is logged as 12ms.
		Logger.debug ("Initialize FontCache " + TimeUnit.NANOSECONDS.toMillis ((endTime - startTime)) + "ms");
	}

	/**
	 * アプリ共通グローバル変数の初期化
	 */
	public static void init (final Context context) {
		// Stored first because other code, such as DeviceInfo.getInternalFreeBytes, reads
		// appContext.
		appContext = context;

		ApplicationInfo	packageInfo;
		try {
			packageInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
			// True only when the FLAG_DEBUGGABLE bit is set; if the lookup throws, debugMode keeps
			// its earlier value, which is false by default.
			debugMode = ((packageInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE);
		} catch (final PackageManager.NameNotFoundException e2) {
			e2.printStackTrace();
		}

		AppState.packageName = context.getPackageName();
		AppState.androidId = Settings.Secure.getString (context.getContentResolver (), Settings.Secure.ANDROID_ID);

		try
		{
			final PackageManager manager = context.getPackageManager ();
			// On failure versionCode stays 0 and versionName stays null.
			final PackageInfo packageInfo2 = manager.getPackageInfo (AppState.packageName, PackageManager.GET_META_DATA);
			versionCode = packageInfo2.versionCode;
			versionName = packageInfo2.versionName;
		} catch (final PackageManager.NameNotFoundException e)
		{
			e.printStackTrace ();
		}

		/*   SDカード上のアプリ専用ディレクトリ
		 *   <SDカードのルート>/Android/data/パッケージ名/ を作成する
		 */
		boolean	bOk = true;
		String	sdData = null;
		String	sdRoot = null;
		try
		{
			File				extDir = Environment.getExternalStorageDirectory ();
			sdRoot = extDir.getCanonicalPath();
			if (sdRoot != null)
			{
				// 末尾に区切り文字を補う
				if (sdRoot.charAt (sdRoot.length () - 1) != File.separatorChar)
				{
					sdRoot += File.separatorChar;
				}

				sdData = sdRoot + "Android" + File.separatorChar + "data" + File.separatorChar + AppState.packageName + File.separatorChar;
			}
			else
			{
				sdData = null;
			}
			File	sdDir = new File (sdData);
			if (!sdDir.exists())
			{
				// An existing directory leaves bOk true; bOk becomes false only if mkdirs fails or
				// an IOException is caught.
				bOk &= sdDir.mkdirs();
			}
		} catch (final IOException e1)
		{
			e1.printStackTrace();
			bOk = false;
		}
		// On failure both paths become "" rather than null, so callers can test for an empty
		// string when there is no usable external storage.
		AppState.sdRootPath = (bOk == false) ? "" : sdRoot;	// SDカードのマウント無し
		AppState.sdDataPath = (bOk == false) ? "" : sdData;	// SDカードのマウント無し

		String filesDir = null;
		try {
			// The canonical path is preferred; on IOException the absolute path is used instead.
			filesDir = context.getFilesDir().getCanonicalPath();
		} catch (final IOException e) {
			e.printStackTrace();
			filesDir = context.getFilesDir().getAbsolutePath();
		}
		// Adds a trailing separator so that callers can append file names directly.
		if (filesDir.charAt (filesDir.length () - 1) != File.separatorChar) {	// 末尾に区切り文字を補う
			filesDir += File.separatorChar;
		}
		AppState.localFilesPath = filesDir;

		if (debugMode) {
			Logger.debug ("DeviceID = [" + androidId + "]");
			Logger.debug ("SD root path is [" + AppState.sdRootPath + "]");
			Logger.debug ("SD data path is [" + AppState.sdDataPath + "]");
			Logger.debug ("Local file path is [" + AppState.localFilesPath + "]");
		}
	}

	/**
	 * 毎フレーム呼ばれる描画処理
	 * @param gl
	 */
	static void onDrawFrame (final GL10 gl) {
		// 描画済みかつ API13 以下の場合は描画せず glFinish のみ行う
		if (AppState.finishOnOldSdk &&
			AppState.frameDrawn &&
			DeviceInfo.getSdkVersion () <= Build.VERSION_CODES.HONEYCOMB_MR2) {
			// With finishOnOldSdk set on API 13 or lower, every frame after the first only calls
			// glFinish, so frameCount and frameDrawn stop changing.
			gl.glFinish ();
			return;
		}

		// フレーム描画
		fontCache.updateTexture (gl);
		// The font texture is refreshed before sprites draw, and sprite drawing sits between the
		// viewport's beginFrame and endFrame.
		viewport.beginFrame (gl);
		spriteManager.draw (gl);
		viewport.endFrame (gl);

		// Wraps to 0 instead of overflowing to a negative value: the call after Long.MAX_VALUE
		// sets it to 0.
		if (AppState.frameCount < Long.MAX_VALUE) {
			AppState.frameCount++;
		} else {
			AppState.frameCount = 0;
		}

		// Set only after a full draw; this is what enables the glFinish-only path above.
		AppState.frameDrawn = true;
	}

	public static void setUiState (final boolean state) {
		// uiActive is consulted by isUiActive only while uiRefCount is zero.
		uiActive = state;
		Logger.info ("UIStateChange:" + state);
	}

	/**
	 * 自前のHandlerにメッセージを投げる
	 * @param what
	 */
	public static boolean postEmptyMessage (final int what) {
		// Returns false without sending when no handler is registered; otherwise returns
		// sendEmptyMessage's result.
		return messageHandler == null ? false : messageHandler.sendEmptyMessage (what);
	}

	/**
	 * 自前のHandlerにデータ付きメッセージを投げる
	 * @param data
	 */
	public static boolean postMessage (final Object data) {
		boolean result = false;
		if (messageHandler != null) {
			// Message.obtain takes a message from the pool; its what is always 13, both args are
			// zeroed, and obj carries the data.
			final Message message = Message.obtain ();
			message.what = 13;
			message.arg1 = message.arg2 = 0;
			message.obj = data;
			result = messageHandler.sendMessage (message);
		}
		return result;
	}

	/**
	 * 指定された値を 30fps 換算(1フレーム約33.3)のフレーム数に変換する。最低1を返す
	 * @param fps
	 * @return
	 */
	public static int fpsToFrameCount (final int fps) {
		// This is milliseconds per frame at 30 fps (about 33.33), so the argument is treated as a
		// duration in ms: 100 gives 3, 50 gives 1 (from 1.5), and 10 gives 0, which is raised to
		// 1.
		final float	targetFps = 1000f / 30f;
		int			current = (int) ((fps) / targetFps);
		if (current <= 0) {
			current = 1;
		}
		return current;
	}

	/**
	 * UI参照カウントを減らす
	 */
	public static void popUiRef () {
		AppState.uiRefCount--;
		// A negative count is logged as an error and left as it is.
		if (AppState.uiRefCount < 0) {
			Logger.error ("UI参照カウンター異常です[" + AppState.uiRefCount + "]");
		} else {
			Logger.info ("UI参照カウンター[" +	AppState.uiRefCount + "]");
		}

		if (AppState.uiRefCount == 0) {
			// The frame scheduler is reset only when the count reaches exactly zero, that is, when
			// the last UI reference is released.
			AppState.frameScheduler.requestReset ();
		}
	}

	/**
	 * UIスレッドが利用状態かどうかを返します
	 *
	 * @return 利用中の場合true
	 */
	public static boolean isUiActive () {
		// Any nonzero count, negative included, makes this true.
		return (AppState.uiRefCount != 0) ? true : AppState.uiActive;
	}
}
