/*
 * Runs one adventure-scene session as a task that yields each frame. execute3 builds the scene
 * manager and its UI parts, waits with yieldNow until each reports it is ready, attaches them to
 * the scene machine, and loads the tone curves and the start script. It then fades in, drives the
 * scenario until it ends, fades to white and releases everything. The static skipFade and the
 * startScript field are read only once during setup, so they must be set before execute3 runs.
 */
package jp.co.sellenix.clannad.billing;

import jp.co.sellenix.advsys.AdvMachine;
import jp.co.sellenix.advsys.RunState;
import jp.co.sellenix.advsys.TaskAdvSysManager;
import jp.co.sellenix.advsys.advconfig.PausableTask;
import jp.co.sellenix.advsys.backup.SaveLoadTask;
import jp.co.sellenix.advsys.choice.ChoiceTask;
import jp.co.sellenix.advsys.event.SceneFactory;
import jp.co.sellenix.advsys.mode.IconMode;
import jp.co.sellenix.advsys.mode.ModeController;
import jp.co.sellenix.advsys.ui.SceneState;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.coroutine.CoRoutineManager;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.io.FileLoader;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.util.Logger;
import jp.co.sellenix.clannad.ClannadActivity;
import jp.co.sellenix.clannad.curve.ChoiceMenu;
import jp.co.sellenix.clannad.curve.ClannadFileList;
import jp.co.sellenix.clannad.curve.ClannadGame;
import jp.co.sellenix.clannad.curve.MessageWindow;
import jp.co.sellenix.clannad.curve.ParamTable;
import jp.co.sellenix.clannad.curve.PlaceholderTextFilter;
import jp.co.sellenix.clannad.curve.WobbleEffect;
import jp.co.sellenix.clannad.event.EventTable;

// ADVシーンタスク
public final class AdvTask extends ScreenBase {
	/**
	 * Shared by all instances; when true the fade-in layer and the screen clear colour use white
	 * (255) instead of black (0).
	 */
	public static boolean skipFade = false;
	
	/**
	 * Script loaded at startup; setStartScript replaces it, and execute3 reads it once before
	 * loading.
	 */
	private String startScript = "scr/start.psb"; // 起動スクリプト
	/**
	 * One overlay serves both the fade-in and the closing fade to white; it is released at the
	 * very end of execute3.
	 */
	private Sprite fadeLayer = new Sprite();
	/**
	 * Parallel to toneCurveFiles: index i pairs scene id sceneIds[i] with toneCurveFiles[i], so
	 * both arrays must keep the same length and order; unloadScenes clears the same ids.
	 */
	private final int[] sceneIds = {10, 11, 20, 21, 22, 23, 24, 25, 30, 40};
	private final String[] toneCurveFiles = {
			"sys/tonecurve/tcdata010.amp",
			"sys/tonecurve/tcdata011.amp",
			"sys/tonecurve/tcdata020.amp",
			"sys/tonecurve/tcdata021.amp",
			"sys/tonecurve/tcdata022.amp",
			"sys/tonecurve/tcdata023.amp",
			"sys/tonecurve/tcdata024.amp",
			"sys/tonecurve/tcdata025.amp",
			"sys/tonecurve/tcdata030.amp",
			"sys/tonecurve/tcdata040.amp"
	};

	public AdvTask(ScreenBase parent) {
		super(parent);
	}
	
	@Override
	protected final void execute3() {
		ClannadActivity.setSceneState(SceneState.InADV);
		final int advFlag = getFlags() - 0x00000020;
		TaskAdvSysManager advSysManager = new TaskAdvSysManager(this);
	    MessageWindow mainMessageWindow = new MessageWindow();
	    ChoiceMenu choiceMenu = new ChoiceMenu();
		EventTable eventTable = new EventTable();
		ClannadFileList singularity = ClannadFileList.instance;
		IconMode iconMode = new IconMode((byte)0);
	    WobbleEffect wobbleEffect = new WobbleEffect();
	    ParamTable paramTable = new ParamTable();
	    BillingFlow billingFlow = new BillingFlow(this);
		advSysManager.setFlags(advFlag);
		// If the manager cannot reset, the task ends here, before any component is attached or the
		// fade layer is shown.
		if (!advSysManager.resetState()) {
			return;
		}
		mainMessageWindow.initialize();
		// Each wait loop of this shape yields a frame until the component reports ready or
		// canRun() turns false; in the second case setup still goes on to the next step.
		while (!(mainMessageWindow.showCursor()|| !canRun())) {
			yieldNow();
		}
		// 選択肢
		choiceMenu.initPointer();
		while (!(choiceMenu.canSelect() || !canRun())) {
			yieldNow();
		}
		billingFlow.loadSaveTexture();
		final int polarisFlags = advSysManager.getScene().getCgRefTime() - 0x00000020;
		billingFlow.setFlags(polarisFlags);
		while (!(billingFlow.createSprites() || !canRun())) {
		    yieldNow();	
		}
		// The billing flow doubles as the manager's save/load data source, so it must be created
		// and its sprites built before this line.
		advSysManager.setDataLoader((SaveLoadTask)billingFlow);
		eventTable.isAvailable();
		singularity.initialize();
		iconMode.load();
		while (!(iconMode.buildSprites() || !canRun())) {
		    yieldNow();
		}
		// タスク登録
		// 0
		AdvMachine advSysMachine = advSysManager.getScene();
		ClannadGame.setMachine(advSysMachine);
		advSysMachine.attach(mainMessageWindow);
		// 1
		advSysMachine.attach(eventTable);
		// 2
		advSysMachine.attach(choiceMenu);
		// 3
		advSysMachine.attach(singularity);
		// 4
		advSysMachine.attach(PlaceholderTextFilter.getInstance2());
		// 5
		advSysMachine.attach(wobbleEffect);
		// 6
		advSysMachine.attach(paramTable);
		// トーンカーブ
		for (int i=0; i<sceneIds.length; i++) {
			// Each file is loaded and registered under the scene id at the same index.
			byte[] toneCurveData = FileLoader.loadBytes(toneCurveFiles[i]);
			advSysMachine.setToneCurve(sceneIds[i], toneCurveData);
		}
		advSysManager.setTextView(iconMode);
		advSysManager.setConfigMenu(new NameChangeDialog(this));
 		// 起動スクリプト
		final String startScript = this.startScript;
		byte[] startScriptData = FileLoader.loadBytes(startScript);
		// A script that fails to load ends the task with an error log and no scenario run.
		if (startScriptData == null) {
			Logger.error("スクリプトファイルの読み込みに失敗しました[" + startScript + "]");
			return;
		}
		advSysManager.setThumbnail(startScript, startScriptData.length, startScriptData);
		// スクリプト実行
		int advMaskValue = 0;
		if (skipFade) {
			advMaskValue = 255;
		}
        // The layer is 20 pixels larger than the design size and placed at (-10, -10), so it
        // overhangs each edge by 10 pixels.
        fadeLayer.initSize(AppState.viewport.getDesignWidth() + 20, AppState.viewport.getDesignHeight() + 20, 64);
        fadeLayer.setPosition(-10, -10);
        fadeLayer.setColor(advMaskValue, advMaskValue, advMaskValue);
        fadeLayer.setAlpha(0);
        fadeLayer.setEnabled(true);
        // Fade-in over 15 counted frames with alpha i*255/15, so 0, 17, 34 … 238 at i=14; stalled
        // frames yield without advancing i, and the loop stops early if canRun() turns false.
        for (int i=0; i<15 && canRun(); ) {
            yieldNow();
            if(isStalled()) {
            	continue;
            } 
            fadeLayer.setAlpha((i * 255) / 15);
            i++;
       }
       // Forces full opacity, then sets the clear colour to the same grey level, so the screen
       // looks unchanged when the layer is disabled one frame later.
       fadeLayer.setAlpha(255);
       AppState.viewport.setClearColor(advMaskValue, advMaskValue, advMaskValue);
       yieldNow();
       fadeLayer.setEnabled(false);
       // シナリオ開始
       advSysManager.start(CoRoutineManager.DEFAULT);
       // Polls once per frame; the session ends on RET_TITLE or EOF from waitForTurn, when the
       // manager stops, or when the scene state switches to ReturnTtile.
       while (advSysManager.isStarted() && canRun()) {
		   yieldNow();
		   RunState runState = advSysManager.waitForTurn();
		   boolean isSequenceEnd = (runState == RunState.RET_TITLE) | (runState == RunState.EOF);
		   isSequenceEnd |= !advSysManager.isStarted();
		   isSequenceEnd |= (ClannadActivity.getSceneState() == SceneState.ReturnTtile);
		   if (isSequenceEnd) {
			   // 停止
		       break;
		   }
       }
       // Closing fade to white over up to 15 frames with the same alpha ramp but without the stall
       // check used by the fade-in.
       fadeLayer.setAlpha(0);
       fadeLayer.setColor(255, 255, 255);
       fadeLayer.setEnabled(true);
       AppState.soundManager.setBgmVolume(499);
       for (int i=0; i<15 && canRun(); i++) {
           yieldNow();
           fadeLayer.setAlpha((i * 255) / 15);
       }
	   fadeLayer.setAlpha(255);
	   AppState.viewport.setClearColor(255, 255, 255);
	   yieldNow(); 
	   // The manager is stopped only after the white fade; the loop below yields until isStarted()
	   // is false before any component is released.
	   advSysManager.stop();
       while(advSysManager.isStarted()) {
           yieldNow();
       }
       Logger.debug("Release AdvSys on TaskAdv.. manager.isRun()==" + advSysManager.isStarted());
   	   // 終了処理
       AdvMachine tmpMachine = advSysManager.getScene();
   	   // The typed null casts select the matching attach overloads to detach three components
   	   // before the tone curves are cleared.
   	   if (tmpMachine != null) {
           tmpMachine.attach((jp.co.sellenix.advsys.message.MessageWindow)null);
           tmpMachine.attach((ChoiceTask)null);
           tmpMachine.attach((SceneFactory)null);
           unloadScenes(tmpMachine);
       }
       billingFlow.releaseResources();
       // イベントテーブル
       eventTable.release();
       wobbleEffect.release();
       ClannadGame.setMachine(null);
       mainMessageWindow.release();
   	   // アイコンモードを削除する
       advSysManager.setTextView((ModeController)null);
       advSysManager.setConfigMenu((PausableTask)null);
       // アイコンの解放
	   iconMode.release();
	   advSysManager.waitForStop();
	   // フェード用フレームを開放する
	   fadeLayer.release();
	   Logger.debug("end of TaskAdv");
	}

	// ゲーム用リソースの解放
	private final void unloadScenes(AdvMachine tmpMachine) {
		// Sets every tone curve registered in execute3 back to null, then requests garbage
		// collection so the curve data can be reclaimed.
		for (int i=0,type=sceneIds.length; i<type; i++) {
			tmpMachine.setToneCurve(sceneIds[i], null);
		}
		System.gc();
	}
	
	/**
	 * Takes effect only if called before execute3 reads the path.
	 */
	public final void setStartScript(String startScript) {
		this.startScript = startScript;
	}
}
