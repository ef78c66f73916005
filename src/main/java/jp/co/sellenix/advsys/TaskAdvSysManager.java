/*
 * Runs an adventure-game screen as a cooperative task that hands control back once per frame
 * through yieldNow. resetState builds the AdvMachine, an off-screen render texture and a
 * full-screen fade sprite, and it calls waitForStop first to tear down any previous machine.
 * execute3 creates fallback save/load and backlog tasks, waits for their resources, and may
 * restore suspend data. It then loops, dispatching on the mode field. Each Run* handler performs
 * one mode, sets the next mode, and returns whether the loop should continue. When the loop ends,
 * settings are written and the fallback tasks are released.
 */
package jp.co.sellenix.advsys;

import java.util.Objects;

import jp.co.sellenix.advsys.advconfig.PausableTask;
import jp.co.sellenix.advsys.advconfig.settings.ConfigScreenTask;
import jp.co.sellenix.advsys.backlog.BacklogTask;
import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.backup.SaveLoadMode;
import jp.co.sellenix.advsys.backup.SaveLoadTask;
import jp.co.sellenix.advsys.backup.SaveSlot;
import jp.co.sellenix.advsys.backlog3.BacklogNormalTask;
import jp.co.sellenix.advsys.mode.ModeController;
import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SystemSettings;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.advsys.ui.SceneState;
import jp.co.sellenix.advsys.message.MessageWindow;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.coroutine.CoRoutineManager;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.d.FrameScheduler;
import jp.co.sellenix.androidlib.c.PathSanitizer;
import jp.co.sellenix.androidlib.input.TouchManager;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.touch.TouchEvent;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * アドベンチャーゲームとしての枠組みを作るクラス
 * 
 */
public final class TaskAdvSysManager extends ScreenBase {
	/**
	 * Input flags rebuilt every frame in RunNormal and passed to scenario.update; cleared before
	 * each frame's input is gathered.
	 */
	private InputFlags skipController = new InputFlags();
	
	/**
	 * Mode dispatched by execute3's loop; each handler sets the next value before returning.
	 */
	private UiMode mode = UiMode.NORMAL;

	private AdvMachine scenario = null;			// アドベンチャー下位システム管理クラス
	private Texture screenTexture = null;	// 描画先テクスチャ
	/**
	 * Starts as the idle instance; after any setTextView call it is attached to the current
	 * machine.
	 */
	private ModeController textView = ModeController.idleInstance();		// 表示タスク
	
	private PausableTask configMenu = null;  // コンフィグ
	private SaveLoadTask dataLoader = null; // 外部から設定されたセーブ・ロードタスク
	private BacklogNormalTask backlogView = null;	// 標準のセーブ・ロードタスク(dataLoaderが無いときに使う)
	private BacklogTask sysMenuTask = null; // バックログタスク
	private jp.co.sellenix.advsys.backlog2.NormalBacklogTask cgViewer = null;	// 標準のバックログタスク(sysMenuTaskが無いときに使う)
	
	/**
	 * SaveData singleton; its settings are cached in scriptState and the whole object is written
	 * to file when execute3 ends.
	 */
	private SaveData advManager = null;
	private SystemSettings scriptState = null;

	/**
	 * Queued onto the GL surface thread when a save is requested; RunNormal polls its enabled and
	 * saved flags.
	 */
	private ThumbnailSaver thumbnailSaver = new ThumbnailSaver();
	
	/**
	 * Full-screen black sprite that RunWaitLoad fades in and out around loading saved data.
	 */
	private Sprite screenFader = new Sprite();
	
	/**
	 * Millisecond timestamp used by RunNormal's 60-second return-to-title check.
	 */
	private long lastActionTime = 0;

	public TaskAdvSysManager(ScreenBase p) {
		// Only the save data is cached here; scenario stays null until resetState succeeds, and
		// execute3 dereferences it.
		super(p);
		
		advManager = SaveData.getInstance();
		scriptState = advManager.settings;
	}
	
	/**
	 * コンフィグ設定
	 * @param menu
	 */
	public final void setConfigMenu(PausableTask menu) {
		this.configMenu = menu;
	}

	/**
	 * データロード設定
	 * @param loader
	 */
	public final void setDataLoader(SaveLoadTask loader) {
		this.dataLoader = loader;
	}
	
	/**
	@brief 表示タスクを設定
	*/
	public final void setTextView(ModeController view)
	{
		// The outgoing view is reset, ticked once so its reset state takes effect, and detached
		// before being replaced.
		if (textView != null)
		{
			textView.reset();
			textView.tick();
			textView.setHost(null);
		}
		
		// A null argument selects the label instance, so textView is non-null afterwards. The new
		// view is attached to the current scenario, which is null when called from waitForStop.
		textView = view != null ? view : ModeController.labelInstance();
		textView.setHost(scenario);
		textView.reset();
	}
	
	/**
	@brief 状態をリセットする
	*/
	public final boolean resetState()
	{
		// 下位ステート待ち
		waitForStop();
		
		// 下位ステートを初期化
		scenario = new AdvMachine(getFlags() - 16); 
		// On failure the new machine stays assigned, but the text view, texture and fader are not
		// prepared.
		if (!scenario.reset())
		{
			return false;
		}

		// メッセージウィンドウの設定
		setTextView(null);

		// Sized to the design resolution; execute3 waits until it is loaded before giving it to
		// the machine as its render target.
		screenTexture = new Texture();
		screenTexture.prepareTile(AppState.viewport.getDesignWidth(), AppState.viewport.getDesignHeight());
		int w = AppState.viewport.getDesignWidth(), h = AppState.viewport.getDesignHeight();
		// Enlarges the fader by 50 px past every edge, e.g. a 1280×720 design gives a 1380×820
		// sprite placed at (-50,-50). Its layer value is getCgRefTime() - 32, the same value given
		// to the fallback tasks and the config menu.
		w += 100;
		h += 100;
		screenFader.initSize(w, h, scenario.getCgRefTime() - 32);
		screenFader.setPosition(-50, -50);
		screenFader.setColor(0, 0, 0);
		// Fully transparent until RunWaitLoad raises the alpha.
		screenFader.setAlpha(0);
		
		return true;
	}

	/**
	@brief サムネイルテクスチャの設定
	*/
	public final boolean setThumbnail(String data, int tex_id, byte[] smallImage)
	{
		// Returns false without touching anything if there is no machine or no image data.
		if (scenario == null)
		{
			return false;
		}
		
		if (smallImage == null)
		{
			return false;
		}
		
		// テクスチャを作成
		byte[] buf = new byte[smallImage.length];
		// The bytes are copied so the caller may reuse its array after this returns.
		System.arraycopy(smallImage, 0, buf, 0, smallImage.length);
		
		scenario.loadThumbnail(data, tex_id, buf);
		// Machine state is cleared right after the thumbnail is loaded.
		scenario.clearState();

		return true;
	}
	
	/**
	@brief 下位ステートの実行停止を待つ
	*/
	public final void waitForStop()
	{
		// 下位ステートを強制的に停める
		if (scenario != null) {
			// The render target is detached before start() is called and the reference dropped, so
			// the machine no longer refers to the texture unbound below.
			scenario.setOffscreenTexture2(null);
			scenario.start();
		}
		scenario = null;

		if (screenTexture != null) {
			screenTexture.unbind();
		}
		screenTexture = null;

		// フェード用スプライトを解放
		screenFader.release();

		// 標準のセーブ・ロードタスクを消す
		if (backlogView != null)
		{
			// Fallback tasks are released and nulled so that a later execute3 builds them afresh.
			backlogView.releaseResources();
			backlogView = null;
		}
		
		// 標準のバックログタスクを消す
		if (cgViewer != null)
		{
			cgViewer.release();
			cgViewer = null;
		}
		
		// With scenario already null, this installs the label view attached to no machine.
		setTextView(null);
	}
	
	/**
	@brief 下位ステートの状態を返す
	*/		
	public final RunState waitForTurn() {
		// NONE before resetState or after waitForStop.
		if(scenario == null){
			return RunState.NONE;
		}
		else{
			return scenario.getMachineState();
		}
	}
	
	public final AdvMachine getScene() {
		return scenario;
	}
	
	/**
	 * 状態推移ループ
	 */
	@Override
	protected final void execute3(){
        // The fallback save/load task is built only when no external loader was set; resetState
        // must have succeeded because scenario is dereferenced here.
        if (dataLoader == null)
        {
        	backlogView = new BacklogNormalTask(this);
        	backlogView.setFlags(scenario.getCgRefTime() - 32);
        	backlogView.loadSaveTexture();
        }
        // The fallback backlog is built only when no backlog task is set.
        if (sysMenuTask == null)
        {
			// 標準のバックログを作成
        	cgViewer = new jp.co.sellenix.advsys.backlog2.NormalBacklogTask(this);
        	cgViewer.setFlags(scenario.getCgRefTime() - 32);
        	cgViewer.onLoad();
        }
		// テクスチャがロードされるのを待つ
		while (screenTexture.isLoaded() == false && canRun()) {
			yieldNow();
		}
		scenario.setOffscreenTexture2(screenTexture);		 // VMに描画先のテクスチャを設定
			
		// セーブ・ロードタスクの準備を待つ
        if (dataLoader == null)
        {
			// createSprites is polled once per frame until it reports true.
			while (canRun() == true && backlogView != null && backlogView.createSprites() == false)
			{
				yieldNow();
			}
        }
        
        // バックログタスクの準備を待つ
        if (sysMenuTask == null)
        {
			while (canRun() == true && cgViewer != null && cgViewer.initResources() == false)
			{
				yieldNow();
			}
        }

	    // 中断データがあるならロードする
		if (SaveDataManager.hasSuspendData()) {
			if (!SaveDataManager.loadSuspendData()) {
				Logger.error("中断データの読み込みに失敗しました");
			}
			else
			{
				Logger.info("中断データの読み込みに成功しました");
			}
		}
		
		if (SaveDataManager.lockIfSuspendLoaded()) {	// 中断データがロードされていたら、状態をLoadにする
			// The external loader is preferred; the fallback exists whenever no external loader is
			// set.
			SaveLoadTask loader = this.dataLoader != null ? 
					this.dataLoader : 
					this.backlogView;

			// checkWindow is polled each frame and the wait ends early on a stop request. canLoad
			// then picks WAIT_LOAD, or clears the slot and selects SUSPEND_LOADCANCEL, whose
			// handler ends the task.
			loader.canSave();
			while (!loader.checkWindow(scenario)) {
				yieldNow();
				if (isStopRequested() || !canRun()) {
					break;
				}
			}
			
			if (loader.canLoad()) {
				mode = UiMode.WAIT_LOAD;
			}
			else {
				// ロードできなかったときは中断データを消す
				SaveDataManager.clearSuspendSlot();
				mode = UiMode.SUSPEND_LOADCANCEL;
			}
		}
		else
		{
			mode = UiMode.NORMAL;	// 通常モード
		}
		
		// Yields once per round and resets the view before dispatch. A false result breaks out.
		// The default case leaves done true, so a mode such as NONE keeps yielding until canRun
		// turns false.
		while (canRun())
		{
			yieldNow();
			
			boolean done = true;
			textView.reset();
		
			switch (mode)
			{
			case NORMAL:
				done = RunNormal();
				break;
			case CONFIG:	// コンフィグ
				done = RunConfig();
				break;
			case SYSMENU:	// システムメニュー
				done = RunSysMenu();
				break;
			case BACKLOG:	// バックログモード
				done = RunBackLog();
				break;
			case SAVE:
				done = RunSave();
				break;
			case LOAD:
				done = RunLoad();
				break;
			case CGMODE:
				done = RunCgMode();
				break;
			case WAIT_LOAD:
				done = RunWaitLoad();
				break;
			case SUSPEND_LOADCANCEL:
				done = RunCancel();
				break;
			case ERROR_DLG:
				// Set when the scenario stops with an error; without this case the task idled
				// for ever and no dialog was shown.
				done = RunError();
				break;
			default:
				break;
			}
			
			if (done == false) {
				break;
			}
		}
		
		// Shutdown order: the view is cleared, the suspend slot is dropped, the settings file is
		// written, message 10 is posted, and the fallback tasks are released.
		textView.reset();
		textView.tick();

		SaveDataManager.clearSuspendSlot();

		advManager.writeFile();
		AppState.postEmptyMessage(10);
		
    	if (backlogView != null)
    	{
	        backlogView.releaseResources();
	        backlogView = null;
    	}
    	
    	if (cgViewer != null)
    	{
    		cgViewer.release();
    		cgViewer = null;
    	}
    	
		Logger.debug("end of TaskAdvSysManager");
	}

	/**
	 * 通常モード
	 * @return 処理を続けるときtrue
	 */
	private boolean RunNormal() {
		boolean done = true;

		AdvActivity.setSceneState(SceneState.InADV);

		// Both thresholds are frame counts derived from fpsToFrameCount and are compared with
		// i.pointerCount as hold durations.
		final int oat_time = AppState.fpsToFrameCount(600);  // 自動進行モードを発動させる長押し時間
		final int mode_slideparam = AppState.fpsToFrameCount(300);  // MSGSEL状態でバックログを開くのに必要な押下時間
		
		// Backlog gestures are tested through this task's step().
		BacklogTask d = this.sysMenuTask != null ? this.sysMenuTask : this.cgViewer;

		if (scenario != null) {
			// A save request is consumed by stop() and a load request by resume() inside the loop,
			// so calling both here discards requests raised before normal mode began.
			SaveDataManager.stop();
			SaveDataManager.resume();
	
			PausableTask.waitForTurn();	// コンフィグ要求をクリア
			BacklogTask.waitForStop(); // バックログ要求をクリア
	
	        lastActionTime = System.currentTimeMillis();	// 無操作時間のタイマーを初期化
	        
			boolean needYield = true;
			// Reservations persist across frames: trigger1 keeps forcing skip and trigger2 keeps
			// forcing rollback until cancelled.
			int wheel_trigger1 = 0, wheel_trigger2 = 0;	// スワイプで予約された早送り・巻き戻し
			while (true)
			{
				if (!canRun()) {
					done = true;
					break;
				}
				// False only after an UPDATE wait that has already yielded this frame.
				if (needYield) {
					yieldNow();
				}

				TouchEvent i = TouchManager.getInstance().getState();
				final FrameScheduler ph = AppState.frameScheduler;
				
				if (consumeYieldRequest()) {
					wheel_trigger1 = 0;
					wheel_trigger2 = 0;
				}

				// セーブ要求があればサムネイルを作ってからセーブモードへ
				if (SaveDataManager.isActive()) {
					// The request is consumed before the thumbnail attempt, so a failed thumbnail
					// only logs and normal play continues without saving.
					SaveDataManager.stop();
					boolean thumbnailReady;
					if (AppState.surfaceView != null && AppState.gl != null) {
						// The snapshot layer is one above getCgRefTime(), and the image goes to
						// thumbTemp.png under the app's local files path.
						int layer = scenario.getCgRefTime() + 1;
						String thumbPath = PathSanitizer.join(AppState.localFilesPath, "thumbTemp.png");
						thumbnailSaver.setup(AppState.gl, layer, thumbPath);
						// The saver runs on the surface's render thread; this loop polls enabled
						// until it finishes or the task must stop.
						AppState.surfaceView.queueEvent2(thumbnailSaver);
						while (!thumbnailSaver.enabled && canRun()) {
							yieldNow();
						}
						// SAVE is entered only if the task may still run and the saver reports
						// saved.
						thumbnailReady = canRun() && thumbnailSaver.saved;
					} else {
						thumbnailReady = false;
					}
					if (thumbnailReady) {
						mode = UiMode.SAVE;
						done = true;
						break;
					}
					Logger.error("サムネイル画像の作成に失敗したか、タスク終了が要求されてる");
				}

				// ロード要求
				if (SaveDataManager.isPaused()) {
					// Load request consumed here; RunLoad then runs the loader.
					SaveDataManager.resume();
					mode = UiMode.LOAD;
					done = true;
					break;
				}

				if (isStopRequested()) {
					done = true;
					break;
				}

				// コンフィグ要求
				if (PausableTask.waitForStop()) {
					// The config request is cleared before switching, so it does not fire again on
					// return.
					PausableTask.waitForTurn();
					mode = UiMode.CONFIG;
					done = true;
					break;
				}
				
				// The label lets a short MSGSEL press leave only this block, while an unlabelled
				// break leaves the frame loop to switch mode.
				backlogCheck:
				{
					if (i.pressed == true) {
						float d_scrolled = i.tracker.rawX;
						
						// step() receives the raw vertical touch position; true means the backlog
						// gesture was recognised.
						if (d.step(i.tracker.rawY)) {
							// MSGSEL状態では押下時間が短いとき反応させない
							if (scenario.getMachineState() == RunState.MSGSEL &&
								i.pointerCount < mode_slideparam)
							{
								break backlogCheck;
							}
							BacklogTask.waitForStop();
							// While the backlog is locked, the request is dropped and the frame
							// continues as normal play.
							if (!AppState.backlogLocked) {
								mode = UiMode.BACKLOG;
								done = true;
								break;	// 直ちにバックログモードを閲覧する
							}
							break backlogCheck;
						}
					}
				
					// キー判定
					if (i.flags.longPressed == true ||
						BacklogTask.waitForTurn() == true ||
						ph.isNewlyHeld(8))
					{
						// A long press, a pending backlog request or a newly held key 8 opens the
						// backlog unless it is locked.
						BacklogTask.waitForStop();
						if (!AppState.backlogLocked) {
							mode = UiMode.BACKLOG;
							done = true;
							break; // 直ちにバックログモードを閲覧する
						}
					}
				}
				
				// 強制送り関連
				skipController.clearAll();

				// Status and size level are sampled once per frame; wfflag equal to AdvMachine.TWO
				// blocks every rollback source below.
				RunState MsvmStatus = scenario.getMachineState();
				int wfflag = scenario.getSizeLevel();
				boolean broad_msg_window = (MsvmStatus == RunState.MSGSEL);

				// スワイプで早送り・巻き戻しを予約する(reverseInputが1なら向きが反転する)
				if (i.flags.dragged == true) {
					// optionValue 1 swaps directions: normally a drag reserves fast-forward and a
					// flick reserves rollback, and with 1 it is the other way round.
					if (scriptState.optionValue != 1) {
						wheel_trigger1 = 1;
						wheel_trigger2 = 0;
					} else {
						wheel_trigger1 = 0;
						wheel_trigger2 = 1;
					}
				} else if (i.flags.flicked == true) {
					if (scriptState.optionValue == 1) {
						wheel_trigger1 = 1;
						wheel_trigger2 = 0;
					} else {
						wheel_trigger1 = 0;
						wheel_trigger2 = 1;
					}
				}
				
				// A tap with nothing reserved turns auto mode off when it is on, and otherwise
				// presses OK plus next. A tap while a reservation exists only cancels the
				// reservation.
				if (i.point.touched == true) {
					Logger.error("タップ処理確認　TaskAdvSysManager");
					if (wheel_trigger1 == 0 && wheel_trigger2 == 0) {
						if (scenario.canAdvance() == true) {
							Logger.debug("オートモード止めます");
							// The tap stops auto mode, as the log says; requestRollback here rolled the
							// page back instead.
							scenario.setAutoMode(false);
						} else {
							skipController.setOk();
							skipController.setNext();
						}
					} else {
						// スワイプ後のタップは予約を取り消す
						wheel_trigger2 = 0;
						wheel_trigger1 = 0;
					}
				} else if ((i.pointerCount >= oat_time) && (scenario.canAdvance() == false)) {
					// Holding for at least oat_time frames while auto mode is off switches it on.
					Logger.debug("オートモードに移行します");
					scenario.setAutoMode(true);
				}

				// Compared with the vertical flick in millimetres. Example: mmY of -20 with
				// optionValue 0 gives -20 ≤ -14, so rollback unless wfflag is TWO. With
				// optionValue 1 it becomes +20 ≥ 14, so force skip.
				int dbgThreshold = 14;

				// フリック量
				int scrolled = (int) i.tracker.mmY;

				// reverseInputが1なら向きが反転する
				if (scriptState.optionValue == 1)
				{
					scrolled = -scrolled;
				}
				
				if (scrolled <= -dbgThreshold && wfflag != AdvMachine.TWO) {
					skipController.setRollback();
				}

				if (scrolled >= dbgThreshold) {
					skipController.setForceSkip();
				}

				// キー入力
				final SystemSettings gSettings = SaveData.getInstance().settings;

				// Key 1 acts like a tap: OK plus next.
				if (ph.isNewlyHeld(1)) {
					skipController.setOk();
					skipController.setNext();
				}
				
				// 早送り・巻き戻しキー
				int fastTriggers[] = {
						2048,
						1024
				};
				// With optionValue 1 the fast-forward and rewind keys trade places, matching the
				// swipe reversal.
				if (scriptState.optionValue == 1) {
					fastTriggers[0] = 1024;
					fastTriggers[1] = 2048;
				}

				// A fresh press advances only on already-read text or when displayMode is 1, while
				// a pulsed hold forces skipping regardless.
				if (ph.isNewlyHeld(fastTriggers[0]) &&
					(scenario.getGameState().alreadyRead || gSettings.displayMode == 1)) {
					skipController.setNext();
				}
				
				if (ph.isPulsed(fastTriggers[0])) {
					skipController.setForceSkip();
				}
				
				if (ph.isPulsed(fastTriggers[1]) && wfflag != AdvMachine.TWO) {
					skipController.setRollback();
				}
				
				// Key 32 toggles auto mode.
				if (ph.isNewlyHeld(32))
				{
					// 自動進行を切り替える
					scenario.setAutoMode(!scenario.canAdvance());
				}

				// In MSGSEL these two keys are ignored.
				if( !broad_msg_window ) {
					if (ph.isNewlyHeld(64) && (wfflag != AdvMachine.ONE && wfflag != AdvMachine.TWO)) {
						skipController.setRollback();
					}
					
					if (ph.isNewlyHeld(128)) {
						skipController.setNext();
					}
				}
					
				// 他の操作があったときは予約を取り消す
				if (skipController.isNext()
					|| skipController.isOk()
					|| skipController.isForceSkip()
					|| skipController.isSkip()
					|| skipController.isRollback()) {
                    // Any explicit input this frame cancels swipe reservations.
                    wheel_trigger1 = 0;
                    wheel_trigger2 = 0;
				}
				
				// Reservations are also dropped when the sound state forbids skip or rollback,
				// when rollback is locked, or when wfflag is TWO.
				if (scenario.getSoundState().canSkip() == false) {
					wheel_trigger1 = 0;
				}
				
				if (scenario.getSoundState().canRollback() == false
					|| scenario.isRollbackLocked()
					|| wfflag == AdvMachine.TWO)
				{
					wheel_trigger2 = 0;
				}
				
				// Through else-if, a reserved fast-forward wins over a reserved rollback.
				if (wheel_trigger1 != 0)
				{
					skipController.setForceSkip();
				}
				else if (wheel_trigger2 != 0)
				{
					skipController.setRollback();
				}

				// 巻き戻しは他の操作より優先する
				if (skipController.isRollback())
				{
					// Rollback is exclusive: every other flag is cleared.
					skipController.clearAll();
					skipController.setRollback();
				}
				
				// UIが動いているときは入力を無視する
				if (AppState.isUiActive()) {
					// While any UI is active, the machine still updates but receives no input.
					skipController.clearAll();
				}
				
				// 下位ステートを進める(すぐに次へ進める状態なら1フレーム内で最大10回まで続けて進める)
				RunState old_status;
				// update is repeated with the same flags while it returns READY, WAITBUTTON,
				// CGFADE or WAITSHAKE and isWaitReady holds. It stops after 10 updates or 3
				// WAITSHAKE results, e.g. constant READY gives 10 updates per frame.
				int jmpcount = 0, btncount = 0;
				boolean chain;
				do {
					old_status = scenario.update(skipController);
					jmpcount++;
					
					switch (old_status) {
					case WAITSHAKE:
						btncount++;
						// fall through
					case READY:
					case WAITBUTTON:
					case CGFADE:
						chain = true;
						break;
					default:
						chain = false;
						break;
					}
				} while (jmpcount < 10 && btncount < 3 && chain && scenario.isWaitReady());
				// Progress since the last save or load: a pause now writes suspend data.
				SaveDataManager.requestPending = true;
					
				// UPDATE waits up to 30 yields for rendering. Only if the stall clears before the
				// 30th is the state forced to READY; needYield is false because this frame already
				// yielded.
				if (old_status == RunState.UPDATE){
					// 描画が追いつくのを最大30フレーム待つ
					int wait_i = 0;
					do {
						yieldNow();
					} while (canRun() && isStalled() && ++wait_i < 30);
					
					if (wait_i < 30)
					{
						scenario.setMachineState(RunState.READY);
					}
					needYield = false;
				} else {
					needYield = true;
				}
				
				// Title return or end of script: suspend data is deleted, the pending flag is
				// cleared, and the mode becomes NONE.
				if (old_status == RunState.RET_TITLE || old_status == RunState.EOF)
				{
					mode = UiMode.NONE;
				
					SaveDataManager.deleteSuspendData();
					SaveDataManager.requestPending = false;

					done = true;
					break;
				}
				
				// 無操作が続いたらタイトルへ戻る
				if (AppState.activity.checker != null &&
					AppState.activity.checker.getStatus() == 240)
				{
					// The timer restarts on every frame not ending in MSGSEL or WAITBUTTON, so the
					// 60 s span accumulates only while the machine keeps waiting on the player.
					// Exceeding it returns false and ends the task.
					if (old_status != RunState.MSGSEL &&
						old_status != RunState.WAITBUTTON)
					{
						lastActionTime = System.currentTimeMillis();
					}

					final long spanTimeValue = 60000L;		// 60秒
					if (spanTimeValue < (System.currentTimeMillis() - lastActionTime))
					{
						Logger.error("EVENT用　タイトルへ戻る！");
						mode = UiMode.NONE;
						done = false;
						break;
					}
				}

				if (old_status == RunState.ERROR)
				{
					// The outer loop then runs RunError, which ends the task.
					mode = UiMode.ERROR_DLG;
					done = true;
					break;
				}

				ModeController f = textView;
				
				// While rolling back, unless key 64 was newly pressed, the view shows rollback, as
				// the sound state allows; otherwise the auto and skip indicators mirror the
				// machine.
				if (skipController.isRollback() && !ph.isNewlyHeld(64)) {
					f.setAuto(false);
					f.setSkip(false);
					f.setRollback(scenario.getSoundState().canRollback());
				} else {
					f.setAuto(scenario.canAdvance());
					f.setSkip(scenario.isWaitDone(false));
					f.setRollback(false);
				}
					
				f.setMsgWinOpened(scenario.getGameState().msgWinOpened);
					
				f.tick();
					
				// 入力待ちのときはCGモードへの切り替えを受け付ける
				boolean waitingInput = false;
				switch( old_status ) {
				case WAITBUTTON:
				case MSGSEL:
					waitingInput = true;
					break;
				default:
					break;
				}
				
				if (waitingInput && !AppState.isUiActive()) {
					// In MSGSEL, or without a tap or newly held key 16, the loop continues (key 4
					// posts message 5). Only WAITBUTTON with a tap or key 16 enters CG mode.
					if (!i.flags.tapped && !ph.isNewlyHeld(16) || old_status == RunState.MSGSEL) {
						if (ph.isNewlyHeld(4)) {
							AppState.postEmptyMessage(5);
						}
						continue;
					}
					mode = UiMode.CGMODE;
					done = true;
					break;
				}
			}
		} else {
			Logger.error("TaskAdvSysManager::RunNormal() : VMAdvSysが初期化されていません");
			// Without a machine, false ends the task.
			done = false;
		}
		
		// The view is reset and ticked on every exit path.
		textView.reset();
		textView.tick();
		return done;
	}
	
	/**
	 * コンフィグモード
	 * 
	 * @return
	 */
	private boolean RunConfig() {
		boolean done;
		AdvActivity.setSceneState(SceneState.InSysMenu);

		// The window state is captured first so it can be restored after the menu closes.
		final boolean door_is_open = scenario.getGameState().msgWinOpened;
		final MessageWindow flayers = scenario.getCgBuffer();
		// Without an external menu, a new ConfigScreenTask is built on each entry.
		PausableTask target = this.configMenu != null ? this.configMenu: new ConfigScreenTask(this);
		target.setFlags(scenario.getCgRefTime() - 32);
		target.start(CoRoutineManager.DEFAULT);
		
		// コンフィグを開く
		flayers.close(true);
		// The window animation is advanced each frame while the config task runs.
		while (canRun() && target.isStarted() == true) {
			yieldNow();
			flayers.updateFrame();
		}

		// コンフィグを閉じたらメッセージウィンドウを戻す
		if (door_is_open) {
			// The window is reopened and cleared, and the loop waits until its animation is no
			// longer busy.
			flayers.open();
			flayers.clearWindow();
			while (canRun() && flayers.isBusy()) {
				yieldNow();
				flayers.updateFrame();
			}
		}
		// Always returns to normal play; the outer loop's canRun check handles a stop.
		mode = UiMode.NORMAL;
		done = true;
		
		return done;
	}
	
	/**
	 * システムメニューモード
	 * 
	 * @return
	 */
	private boolean RunSysMenu() {
		boolean done;
		AdvActivity.setSceneState(SceneState.InSysMenu);
		
		// Mode is left unchanged, so the dispatch loop calls this again on the next round.
		done = true;
		return done;
	}
	
	/**
	 * バックログモード
	 * 
	 * @return
	 */
	private boolean RunBackLog() {
		boolean done;

		AdvActivity.setSceneState(SceneState.InSysMenu);
				
		BacklogTask target = this.sysMenuTask != null ? this.sysMenuTask : this.cgViewer;
		// The machine is attached only while the backlog runs and detached afterwards.
		target.setAdvSys(scenario);
	    target.start(CoRoutineManager.DEFAULT);
	    
		while (canRun() && target.isStarted() == true) {
			yieldNow();
		}
		
		// The second loop waits for the task to finish even after canRun turns false, so the task
		// is never left mid-run.
		while (target.isStarted() == true) {
			yieldNow();
		}

		target.setAdvSys(null);
		
		mode = UiMode.NORMAL;
		done = canRun();
		return done;
	}
	
	/**
	 * セーブモード
	 * 
	 * @return
	 */
	private boolean RunSave() {
		boolean done;

        AdvActivity.setSceneState(SceneState.InSysMenu);
        
		// Same loader choice as the suspend restore; the second wait below likewise outlasts a
		// stop.
		SaveLoadTask target = this.dataLoader != null ? this.dataLoader : this.backlogView;
		target.setMode2( SaveLoadMode.Save );
		target.start(CoRoutineManager.DEFAULT);
		
		while (canRun() && target.isStarted() == true) {
			yieldNow();
		}
		
		while (target.isStarted() == true) {
			yieldNow();
		}
		
		mode = UiMode.NORMAL;
		done = canRun();
		return done;
	}
	
	/**
	 * ロードモード
	 * 
	 * @return
	 */
	private boolean RunLoad() {
		boolean done;
		
	    AdvActivity.setSceneState(SceneState.InSysMenu);
	    
		SaveLoadTask target = this.dataLoader != null ? this.dataLoader : this.backlogView;
		target.setMode2(SaveLoadMode.Load);
	    target.start(CoRoutineManager.DEFAULT);
		
		// セーブデータのDirtyFlagをクリア
		SaveDataManager.clearDirty();
	    
		while (canRun() && target.isStarted() == true) {
			yieldNow();
		}
		
		while (target.isStarted() == true) {
			yieldNow();
		}
		
		if (SaveDataManager.isDirty())
		{
			// データが選ばれていたらロード待ちにする
			SaveLoadTask loader = target;
			
			// Same readiness sequence as the suspend restore, but a failed canLoad falls back to
			// normal play instead of ending the task.
			loader.canSave();
			while (!loader.checkWindow(scenario)) {
				yieldNow();
				if (isStopRequested() || !canRun()) {
					break;
				}
			}
			
			if (loader.canLoad()) {
				mode = UiMode.WAIT_LOAD;
			}
			else {
				SaveDataManager.clearSuspendSlot();
				mode = UiMode.NORMAL;
			}
		}
		else
		{
			mode = UiMode.NORMAL;
		}

		done = canRun();
		return done;
	}
	
	/**
	 * CGモード
	 * 
	 * @return
	 */
	private boolean RunCgMode() {
		boolean done;
		AdvActivity.setSceneState(SceneState.InSysMenu);

		final boolean door_is_open = scenario.getGameState().msgWinOpened;
		final MessageWindow flayers = scenario.getCgBuffer();
		
		// メッセージウィンドウを閉じる
		flayers.close(false);
		// The window indicator is turned off so the CG is seen unobstructed.
		textView.setMsgWinOpened(false);

		ModeController f = textView;
		// requireNonNull throws if no machine exists; attachScroll reports whether dragging can
		// scroll.
		ScrollHelper x = new ScrollHelper(Objects.requireNonNull(scenario), scenario);
		boolean scrollable = scenario.attachScroll(x);
		
		final TouchManager touch = TouchManager.getInstance();
		final FrameScheduler ph = AppState.frameScheduler;
		int o_dy = 0;	// キー操作によるスクロール量
				
		while (canRun()) {
			yieldNow();
			
			flayers.updateFrame();
			f.tick();
			// Layers fade with the window's opacity each frame.
			x.fadeLayers(flayers.getOpacity());
			
			TouchEvent tbuf = touch.getState();
		
			if( tbuf != null ){
				// ドラッグでスクロール、タップで終了
				if( scrollable &&
					(tbuf.tracker.totalX != 0.0f || tbuf.tracker.totalY != 0.0f) ) {
					x.drag(tbuf.tracker.totalX, tbuf.tracker.totalY);
				}
				else if( tbuf.point.touched == true ) {
					break;
				}
			}
					
			// キー操作によるスクロール
			if (ph.isHeld(128) &&
				scrollable) {
				// Each held frame adds 0x14 (20) to the offset, clamped at ±2048 (8×0x100).
				// Holding key 128 for 10 frames gives drag(0, -200); it clamps after 103 frames.
				// The offset is never reset during the loop.
				o_dy -= 0x14;
				if (o_dy <= -8 * 0x100) o_dy = -8 * 0x100;
				x.drag(0, o_dy);
			}
			if (ph.isHeld(64) &&
				scrollable){
				o_dy += 0x14;
				if (o_dy >= 8 * 0x100) o_dy = 8 * 0x100;
				x.drag(0, o_dy);
			}
			
			// Keys 1, 2 and 16 leave CG mode.
			if (ph.isNewlyHeld(1) ||
				ph.isNewlyHeld(2) ||
				ph.isNewlyHeld(16) ) {
				// CGモードを終了する
				break;
			}
		}

		if(scrollable){
			// Scroll state is refreshed only if scrolling was attached.
			x.refresh();
		}
		
		if(door_is_open){
			// 窓が開いていた場合は窓を復帰させる
			flayers.open();
			// The window and its indicator are restored, and the loop waits until the window
			// animation finishes.
			textView.setMsgWinOpened(true);

			while(canRun() && flayers.isBusy()){
				yieldNow();
				
				flayers.updateFrame();
				textView.tick();	
				x.fadeLayers(flayers.getOpacity());
			}
		}
		
		mode = UiMode.NORMAL;		
		done = true;
		
		return done;
	}
	
	/**
	 * ロード待ち
	 * 
	 * @return
	 */
	private boolean RunWaitLoad() {
		boolean done;
		AdvActivity.setSceneState(SceneState.InSysMenu);
		
		int loct = 0;
		int ft = 0; // フェードのアルファ値
	
		AppState.soundManager.setMasterVolume(300);
		int frame_pos = 0;
		// 300 converted to frames; the fade-in below uses the same length.
		int frame_limit = AppState.fpsToFrameCount(300);
		
		// フェードアウトをセット
		AppState.viewport.setClearColor(0, 0, 0);
		screenFader.setAlpha(0);
		screenFader.register();
		screenFader.setEnabled(true);
		
		// フェードアウト(描画が遅れているフレームは進めない)
		while (frame_pos < frame_limit && canRun()) {
			yieldNow();
			
			if (isStalled() == false) {
				// alpha = frame_pos × 255 / limit; with a limit of 18, frame 9 gives 127. Frames
				// where rendering is stalled do not advance the fade.
				ft = (frame_pos * 255) / frame_limit; // 0-255	
				screenFader.setAlpha(ft);
				textView.tick();
				++frame_pos;
			}
		}
		
		screenFader.setAlpha(255);
		// A stop request returns true with the screen fully black; the outer loop then sees
		// canRun.
		if(isStopRequested()){
			return true;
		}
		
		SaveSlot it = SaveDataManager.getSuspendSlot();
		
		// A missing slot or slot data returns false and ends the task.
		if(it == null){
			return false;
		}
		
		if( it.data == null ) {
			return false;
		} 
		
		// State is cleared before the saved data is loaded; the loop then polls isReady every
		// frame.
		scenario.clearState();
		scenario.loadSaveData(it.data);
		
		while (canRun()) {
            yieldNow();
            
			if (AppState.debugMode == true) {
				// The counter wraps to 0 instead of overflowing; a debug log is written every
				// fifth frame.
				if (loct < Integer.MAX_VALUE)
				{
					loct++;
				}
				else
				{
					loct = 0;
				}
			
				if ((loct % 5) == 0)
				{
					Logger.debug("WaitLoad in TaskAdvSysManager");
				}
			}
            
			if (scenario.isReady())
			{
				break;
			}
			else
			{
				textView.tick();
			}
		}
		
		int frame_pos2 = 0;
		int frame_limit2 = AppState.fpsToFrameCount(300);
				
		// フェードインをセット
		screenFader.setAlpha(255);
		screenFader.setEnabled(true);
		
		// フェードイン
		for (; frame_pos2 < frame_limit2 && canRun(); ++frame_pos2) {
			yieldNow();
			
			// Unlike the fade-out, this advances every frame, e.g. with a limit of 18, frame 9
			// gives 255 - 127 = 128.
			ft = 255 - ((frame_pos2 * 255) / frame_limit2) ; // 255-0
			screenFader.setAlpha(ft);
			textView.tick();
		}
		
		// The fader is hidden again once fully transparent.
		screenFader.setAlpha(0);
		screenFader.setEnabled(false);

		if(isStopRequested()){
			return true;
		}
		
		mode = UiMode.NORMAL;
		done = true;
		
        // Suspend data is deleted only after a completed load and fade-in.
        SaveDataManager.deleteSuspendData();
        
		return done;
	}
	
	/**
	 * エラーダイアログ
	 * スクリプトの実行エラーをダイアログで知らせてタスクを終える
	 * 
	 * @return
	 */
	private boolean RunError() {
		if (AppState.messageHandler != null) {
			// Sends message 12 with a null first entry and the error text, only when a handler
			// exists.
			AppState.messageHandler.sendMessage(AppState.messageHandler.obtainMessage(12, 0, 0,
					new String[] { null, "スクリプトの実行中にエラーが発生しました" }));
		}
		// Returning false ends execute3's loop.
		return false;
	}
	
	/**
	 * ロード待ちをキャンセル
	 * 
	 * @return
	 */
	private boolean RunCancel() {
		boolean done;
		
		// The slot was already cleared by execute3, so returning false simply ends the task.
		done = false;
		
	    return done;
	}

}
