/*
 * Starts the game. The constructor sets up sound buffers, the file list, save import and export
 * listeners, the default player names and settings defaults, then checks the billing provider's
 * result code for each product id. execute3 mounts the external data folder and two pack tables,
 * waits for the first drawn frame, and then loops while it can run through an optional debug menu,
 * the logo scene and the title scene. Each of these runs as a child coroutine that this scene
 * waits on, and ClannadActivity is told the scene state before the logo and the title.
 */
package jp.co.sellenix.clannad.billing;

import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SettingsListener;
import jp.co.sellenix.advsys.save.SystemSettings;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.advsys.ui.SceneState;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.c.ExternalArchive;
import jp.co.sellenix.androidlib.c.PackArchive;
import jp.co.sellenix.androidlib.coroutine.CoRoutineManager;
import jp.co.sellenix.androidlib.file.ArchiveManager;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.sound.BufferSizes;
import jp.co.sellenix.androidlib.util.Logger;
import jp.co.sellenix.clannad.ClannadActivity;
import jp.co.sellenix.clannad.R;
import jp.co.sellenix.clannad.curve.ClannadFileList;
import jp.co.sellenix.clannad.curve.SaveExporter;
import jp.co.sellenix.clannad.curve.SaveImporter;

/** このシーンは、ゲームの開始時の初期化と、ロゴ画面・タイトル画面への遷移をつかさどる */
public final class StartupScene extends ScreenBase {

	ClannadFileList game = ClannadFileList.instance;
	SaveData playerName = SaveData.getInstance();

	final String defaultFirstName;
	final String defaultLastName;

	/** コンストラクタ */
	public StartupScene() {
		super(null);
		BufferSizes size = new BufferSizes(true);
		AppState.soundManager.configure(size);
		game.initialize();

		// セーブデータ入出力のリスナーを登録する
		SaveDataManager.setImageListener(new SaveImporter(
				AppState.activity.getApplicationContext()));
		SaveDataManager.setDataListener(new SaveExporter(
				AppState.activity.getApplicationContext()));
		
		defaultFirstName = new String(AppState.appContext.getResources().getString(R.string.change_name_dlg_name00));
		defaultLastName = new String(AppState.appContext.getResources().getString(R.string.change_name_dlg_name01));

		// 設定の初期化コードを指定する
		SystemSettings ss = SaveData.getInstance().settings;
		SettingsListener li = new NameDialogListener(this);
		ss.setListener(li);
		// Defaults are applied only when all four option fields hold 0xff; otherwise the stored
		// values are kept.
		if (ss.reserved == 0xff && ss.optionFlags == 0xff && ss.optionMode == 0xff
				&& ss.optionLevel == 0xff) {
			li.applyDefaults(ss);
		}
		for (int i = 0; i < ClannadActivity.productIds.length; ++i) {
			int c = AppState.activity.billingProvider.resolveCode(ClannadActivity.productIds[i]);
			// 購入状態を確認する
			if (c == 285217352 || c == 285217896) {
				AdvActivity.setCurrentSlot(1);
				AdvActivity.renameOrgToTxt(1);
				Logger.error("購入していた・リネイム要請");
				break;
			}
		}
		Logger.error("チェック完了");
		getScreenState().setChecksumKeys(ClannadActivity.productIds);
	}

	/**
	 * プレイヤー名が既定の名前のままかを確認する。
	 * 
	 * @return 既定の名前であれば true、そうでなければ false を返す。
	 **/
	public final boolean resetState() {
		String i00 = playerName.getTitle();
		String i01 = playerName.getSubtitle();
		if (i00.compareTo(defaultFirstName) == 0
				&& i01.compareTo(defaultLastName) == 0) {
			return true;
		}
		return false;
	}

	@Override
	protected final void execute3() {
		final int f = getFlags();

		AppState.viewport.reset();

		// データの参照先を登録する
		String jf = "Android/data/" + AppState.appContext.getPackageName();
		Logger.debug("PK Name:" + jf);
		ArchiveManager.mount(new ExternalArchive(jf));
		ArchiveManager.mount(new PackArchive(new ExternalArchive(jf), "image1.tbl"));
		ArchiveManager.mount(new PackArchive(new ExternalArchive(jf), "image.tbl"));

		// フレームの描画完了を待機する
		while (AppState.frameDrawn == false && canRun()) {
			yieldNow();
		}

		if (isStopRequested() || isStopRequested()) {
			return;
		}

		// タイトルシーンの構築。
		TitleScene ts = new TitleScene(this);
		// ゲームループ
		while (canRun()) {
			if (AppState.debugMode) {
				DebugMenuScene sss = new DebugMenuScene(this);
				sss.start(CoRoutineManager.DEFAULT);
				while (sss.isStarted() && canRun()) {
					yieldNow();
					if (isStopRequested()) {
						break;
					}
				}
				// The debug menu leaves its sprites and textures alive when it ends, so they are
				// freed here once it has stopped.
				sss.resetState();
			}
			
			// ロゴ画面を開始する
			// 遷移を報告
			ClannadActivity.setSceneState(SceneState.InLogo);
			LogoScene lds = new LogoScene(this);
			lds.start(CoRoutineManager.DEFAULT);
			while (lds.isStarted() && canRun()) {
				yieldNow();
			}
			if (isStopRequested()) {
				break;
			}

			// タイトルシーンを開始する前に状態を更新する
			// 遷移を報告
			ClannadActivity.setSceneState(SceneState.InTitle);
			ts.setFlags(f - 16);
			ts.start(CoRoutineManager.DEFAULT);
			// タイトルメニューコードの終了を待つ
			while (ts.isStarted() && canRun()) {
				yieldNow();
			}
			// ループバック
		}
	}
};
