/*
 * Runs a script virtual machine one frame at a time: update reads input, advances CG sprites,
 * effects, events and the message window, then settles the current wait state. When the state
 * returns to READY it runs the VM under stateLock until a hook sets a new wait. The VM hooks fill
 * back layers of the CG planes, the message page, choices, sound and effect parameters. cgFade or
 * cgEffect then move through loading, capture, fade or effect states until commitPlane copies each
 * back layer to the front. Every button wait records a DiffHistory frame, and rollback restores it
 * through the same layout that writeSaveSlot writes. The static current reference lets static
 * helpers build a save slot from the running machine.
 */
package jp.co.sellenix.advsys;

import java.util.Date;
import java.util.HashMap;

import jp.co.sellenix.advsys.backlog.BacklogBuffer;
import jp.co.sellenix.advsys.backlog.BacklogData;
import jp.co.sellenix.advsys.choice.Choice;
import jp.co.sellenix.advsys.choice.ChoiceTask;
import jp.co.sellenix.advsys.choice.ResetChoiceTask;
import jp.co.sellenix.advsys.effect.Effect;
import jp.co.sellenix.advsys.effect.EffectDefaults;
import jp.co.sellenix.advsys.effect.EffectManager;
import jp.co.sellenix.advsys.effect.EffectParams;
import jp.co.sellenix.advsys.event.EventManager;
import jp.co.sellenix.advsys.event.SceneFactory;
import jp.co.sellenix.advsys.flag.FlagAccessor;
import jp.co.sellenix.advsys.message.MessageTextFilter;
import jp.co.sellenix.advsys.message.MessageWindow;
import jp.co.sellenix.advsys.message.NullMessageWindow;
import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SystemSettings;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.coroutine.CoRoutineManager;
import jp.co.sellenix.androidlib.graphics.BlendMode;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.io.FileLoader;
import jp.co.sellenix.androidlib.sound.AudioManager;
import jp.co.sellenix.androidlib.util.ByteUtils;
import jp.co.sellenix.androidlib.util.CacheEntry;
import jp.co.sellenix.androidlib.util.Logger;
import jp.co.sellenix.androidlib.vibration.VibrationController;
import jp.co.sellenix.androidlib.vibration.VibrationPattern;
import jp.co.sellenix.androidlib.vibration.VibrationSegment;

/**
 * ADV仮想マシンの実体です。<br>
 * VirtualMachine のフックを、メッセージウィンドウ、選択肢、CGプレーン、サウンド、エフェクト、
 * イベントへ繋ぎ、フレームごとの実行、オート・スキップ・巻き戻し、セーブデータの読み書きを行います。
 * <p>
 * CGは8枚のプレーン(ViewSaveData)で、CGLOAD/CGDELが裏レイヤーを用意し、CGFADEかCGEFFECTで表に確定します。
 * 描画優先度はすべてコンストラクタの基準値から決まり、値が小さいほど手前に描かれます。
 */
public final class AdvMachine extends VirtualMachine {
	/** イベントによる操作制限(0:なし 1:選択肢イベント 2:全面イベント) */
	public static final int ZERO = 0;
	public static final int ONE = 1;
	public static final int TWO = 2;

	/** 状態の書き出し中に保持するロック */
	public static final Object stateLock = new Object();

	/** 実行中のマシン(ADVシーンが無いときはnull) */
	private static AdvMachine current = null;
	/** バックログ(全マシン共通) */
	private static BacklogBuffer globalStore = null;

	/** 書き出すセーブデータのバージョン */
	private static final int SAVE_VERSION = 3;
	/** ViewSaveData.save が予約するサイズ */
	private static final int VIEW_SAVE_SIZE = 0x0404;

	/**
	 * メッセージの状態
	 */
	public static final class GameState {
		/** 表示中のテキストが既読か */
		public boolean alreadyRead;
		/** メッセージウィンドウが開いているか */
		public boolean msgWinOpened;
	}

	/**
	 * イベントが切り替える操作・効果音の許可
	 */
	public static final class SoundState {
		/**
		 * update ANDs this flag into skipping, so false blocks both ordinary and forced skip.
		 */
		private boolean skip = true;
		/**
		 * Read by rollback only for user requests; requestRollback ignores it.
		 */
		private boolean rollback = true;
		/**
		 * Read directly by playPcm for channels 1 and 2; the voice channel 0 is played regardless.
		 */
		private boolean se = true;

		public final boolean canSkip() {
			return skip;
		}
		public final boolean canRollback() {
			return rollback;
		}
		/** 早送りの許可 */
		public final void setSoundEnabled(boolean b) {
			// Writes the same skip flag that canSkip and isSoundEnabled return.
			skip = b;
		}
		/**
		 * Returns the skip flag, so it always equals canSkip.
		 */
		public final boolean isSoundEnabled() {
			return skip;
		}
		/** 巻き戻しの許可 */
		public final void setMusicEnabled(boolean b) {
			// Writes the rollback flag that canRollback returns.
			rollback = b;
		}
		/**
		 * Returns the rollback flag, so it always equals canRollback.
		 */
		public final boolean isMusicEnabled() {
			return rollback;
		}
		/** スクリプトの効果音(PCMチャンネル1,2)の許可 */
		public final void setSeEnabled(boolean b) {
			// Writes the se flag that playPcm checks.
			se = b;
		}
		public final void setEnabled(boolean b) {
			// Writes the same se field as setSeEnabled.
			se = b;
		}
	}

	/**
	 * Every sprite priority is an offset from this value: the choice menu at +4, the message
	 * window at +8, the screen effect at +28, the CG planes from +44 to +72.
	 */
	private final int basePriority;
	/**
	 * READY makes update run the VM; NONE, EOF, ERROR and RET_TITLE make update return at once.
	 */
	private RunState state = RunState.READY;
	private final GameState gameState = new GameState();
	private final SoundState soundState = new SoundState();

	/**
	 * Default instances stand in for null, so the hooks call window, choice and filter without
	 * null checks; attach puts the defaults back when given null.
	 */
	private MessageWindow window = NullMessageWindow.getInstance();
	private ChoiceTask choice = ResetChoiceTask.getInstance();
	private MessageTextFilter filter = MessageTextFilter.getInstance();
	private FlagAccessor fileFlags = null;
	/**
	 * Per-plane bit masks read by attachScroll to find the scrollable background.
	 */
	CgBuffUsage cgUsage = new CgBuffUsage(null);

	private final EventManager events;
	private final EffectManager effects;
	private final RenderState renderState;
	/** CGプレーン(RenderStateのワークそのもの) */
	ViewSaveData[] renderStates;
	/** メッセージページ(セーブスロットの選択肢セット) */
	private final ChoiceSet page;
	/**
	 * Shared by saving, loading and rollback; readHeader and writeSaveSlot both reset its buffer,
	 * version and position.
	 */
	private final SaveStream stream;
	/**
	 * Sized in the constructor from saveSize; recordHistory adds a frame at each button wait and
	 * rollback undoes to the previous one.
	 */
	private final DiffHistory history = new DiffHistory();

	private final OffscreenRenderer offscreen = new OffscreenRenderer();
	private Texture offscreenTexture = null;
	private final Sprite offscreenSprite = new Sprite();
	/**
	 * Keyed by a layer's blendIndex and looked up by loadLayer when a texture is loaded, so a
	 * change affects only later loads.
	 */
	private final HashMap<Integer, byte[]> toneCurves = new HashMap<Integer, byte[]>();

	/**
	 * isRollbackLocked treats any value other than ZERO as locked.
	 */
	private int lockLevel = ZERO;
	/**
	 * Set by the marker hook, written into the VM block on save, read back in restore, and marked
	 * read when a button wait ends.
	 */
	private int lastMarkerId = 0;
	private String title = null;
	/**
	 * Holds the voice file from playPcm channel 0 until the next showMessage stores it as the page
	 * prompt.
	 */
	private String pendingVoice = null;

	private boolean autoMode = false;
	private boolean skipping = false;
	/**
	 * Recomputed every update from the next and ok inputs.
	 */
	private boolean userNext = false;
	/**
	 * Consumed on the next update, where it bypasses the rollback permission checks.
	 */
	private boolean rollbackRequested = false;
	/**
	 * Set after a rollback so the next button wait does not record the frame that undo has just
	 * restored.
	 */
	private boolean skipHistory = false;
	/**
	 * When false, stepEffect returns to READY as soon as the effect starts playing.
	 */
	private boolean waitState = false;
	private int waitFrames = 0;
	/**
	 * A nonzero type lets user input end a timed wait early.
	 */
	private int waitType = 0;
	/**
	 * Makes the WAIT state poll events.isReady2 instead of counting frames.
	 */
	private boolean waitEvents = false;
	private int waitChannel = 0;
	/**
	 * Frames counted in WAITBUTTON during auto mode; compared with the configured auto wait
	 * converted to frames.
	 */
	private int autoFrames = 0;

	/**
	 * Set by cgEffect and read by beginEffect and stepEffect; clearState drops it.
	 */
	private EffectParams pendingEffect = null;
	/**
	 * The first stepCapture pass queues the offscreen render; later passes wait for
	 * offscreen.finished.
	 */
	private boolean captureStarted = false;
	private boolean effectStarted = false;

	/**
	 * Per-plane hide flags set by setCgPriority; applyPlane ANDs them into each sprite's enabled
	 * state.
	 */
	private final boolean[] hidden = new boolean[8];
	/**
	 * Added to viewX and viewY as the offset of every plane sprite.
	 */
	private int shakeX = 0, shakeY = 0;
	private int viewX = 0, viewY = 0;

	/**
	 * @param basePriority 描画優先度の基準値
	 */
	public AdvMachine(int basePriority) {
		super();
		this.basePriority = basePriority;
		// renderStates and page alias arrays inside RenderState, so changes to a plane or the page
		// change the render state directly.
		renderState = new RenderState(this);
		renderStates = renderState.sprites;
		page = renderState.cache.choiceData;
		stream = new SaveStream(this);
		effects = new EffectManager(this);
		events = new EventManager(this, getCgPriority());
		events.init();
		// Must come after the stream, effects, events and renderState exist, because saveSize
		// calls events.save and renderState.cache.computeSize.
		history.allocate(saveSize());
		// The most recently constructed machine becomes the target of the static helpers until its
		// start() clears the reference.
		current = this;
	}

	//----------------------------------------------------------------
	// static
	//----------------------------------------------------------------

	/**
	 * 実行中のゲームのセーブデータを作成します。ADVシーンが無いときはnullです。
	 */
	public static jp.co.sellenix.advsys.backup.SaveSlot getTypeOrdinals() {
		// Reads current once, so the rest of the method works on one machine even if current is
		// cleared meanwhile.
		AdvMachine m = current;
		if (m == null) {
			return null;
		}
		// update and restore run the VM under the same lock, so the snapshot never sees a half-run
		// frame.
		synchronized (stateLock) {
			jp.co.sellenix.advsys.backup.SaveSlot slot = new jp.co.sellenix.advsys.backup.SaveSlot(-1);
			slot.loaded = true;
			slot.name = m.title;
			// Takes the first entry of the page results, filtered to plain text, with bracket tags
			// removed.
			slot.text = stripMarkup(m.filter.filterPlain(m.page.results[0]));
			slot.date = new Date();
			// Sized by saveSize, which is exactly what writeSaveSlot fills.
			slot.data = new byte[m.saveSize()];
			m.writeSaveSlot(0, slot.data);
			return slot;
		}
	}

	/**
	 * バックログに表示できるものがあるか
	 */
	public static boolean runCommands() {
		AdvMachine m = current;
		// False when no machine is running; otherwise true if the current page has content or the
		// shared backlog's hasRoom reports true.
		return m != null && (m.page.dirty || getGlobalStore().hasRoom());
	}

	/**
	 * [center] などのタグを取り除きます。
	 */
	public static String stripMarkup(String text) {
		// Removes every bracketed run that contains no closing bracket, e.g.
		// "[center]Hello[/center]" becomes "Hello"; an unmatched "[" is kept.
		return (text == null) ? null : text.replaceAll("\\[[^\\]]*\\]", "");
	}

	public static synchronized BacklogBuffer getGlobalStore() {
		// Synchronized lazy creation, so every machine shares one buffer.
		if (globalStore == null) {
			globalStore = new BacklogBuffer();
		}
		return globalStore;
	}

	/** グローバル値(システムセーブのファイル使用値)を設定します */
	public static void setGlobalValue(int index, int value) {
		int[] global = SaveData.getInstance().fileUsed;
		// An index outside the array is ignored silently.
		if (index >= 0 && index < global.length) {
			global[index] = value;
		}
	}

	/** グローバル値を返します */
	public static int jumpToLabel(int index) {
		int[] global = SaveData.getInstance().fileUsed;
		// An index outside the array reads as 0.
		return (index >= 0 && index < global.length) ? global[index] : 0;
	}

	//----------------------------------------------------------------
	// 実行
	//----------------------------------------------------------------

	/** 起動スクリプトを読み込みます */
	public final void loadThumbnail(String label, int size, byte[] data) {
		loadScript(label, size, data);
	}

	@Override
	public void clearState() {
		// Resets the base VM and then this machine's run state; rollback calls it before restore.
		super.clearState();
		state = RunState.READY;
		lastMarkerId = 0;
		waitEvents = false;
		pendingEffect = null;
		page.reset();
	}

	/**
	 * 実行を止め、CG・エフェクト・イベントの資源を解放します。
	 */
	@Override
	public void start() {
		// Frees CG, effect, event and offscreen resources and sets NONE, so update returns at once
		// afterwards.
		super.start();
		effects.resetAll();
		events.releaseAll();
		releasePlanes();
		renderState.reset();
		offscreenSprite.release();
		offscreenTexture = null;
		history.clear();
		state = RunState.NONE;
		// Cleared only if current still points here, so a newer machine stays reachable.
		if (current == this) {
			current = null;
		}
	}

	/** ロード後のCGがすべて読み込まれたか */
	@Override
	public boolean isReady() {
		// Also stored in renderState.ready for code that reads the render state.
		renderState.ready = attachLoadedSprites();
		return renderState.ready;
	}

	/**
	 * 1フレーム分進めます。待ち状態が解けたら、次の待ちかスクリプト終端までVMを実行します。
	 */
	public final RunState update(InputFlags input) {
		// Terminal states are returned untouched and the input is not processed.
		if (state == RunState.NONE || state == RunState.EOF || state == RunState.ERROR || state == RunState.RET_TITLE) {
			return state;
		}
		final SystemSettings settings = SaveData.getInstance().settings;
		// next and ok both count as advancing the page.
		userNext = input.isNext() || input.isOk();
		// Skipping needs canSkip; a forced skip ignores read state, while ordinary skip needs
		// already-read text or displayMode 1.
		skipping = soundState.canSkip() && (input.isForceSkip()
				|| (input.isSkip() && (gameState.alreadyRead || settings.displayMode == 1)));

		// Per-frame upkeep runs before the state switch, so sprites, effects, events and the
		// window keep moving during every wait.
		attachLoadedSprites();
		effects.updateEffects();
		events.flush();
		window.updateFrame();

		if (input.isRollback() || rollbackRequested) {
			// The flag is cleared before trying, so a failed request is not retried every frame.
			boolean requested = rollbackRequested;
			rollbackRequested = false;
			// On success the state is WAIT_ROLLBACK and the frame ends here.
			if (rollback(requested)) {
				return state;
			}
		}

		switch (state) {
		case WAITBUTTON:
			// While the window reports busy, next or skip only calls clearWindow and stays in
			// WAITBUTTON; the auto counter restarts so the auto wait counts from when the window
			// is idle.
			if (window.isBusy()) {
				if (userNext || skipping) {
					window.clearWindow();
				}
				autoFrames = 0;
				break;
			}
			// Auto frames advance only while soundManager.isVoiceReady() is false.
			if (autoMode && !AppState.soundManager.isVoiceReady()) {
				autoFrames++;
			}
			// Auto wait is autoWaitTime times 10 milliseconds converted by fpsToFrameCount; a
			// setting of 150 means 1500 milliseconds.
			if (userNext || skipping || (autoMode && autoFrames >= AppState.fpsToFrameCount(settings.autoWaitTime * 10))) {
				// Setting the marker's bit makes isRead true on the next visit, which then allows
				// ordinary skip there.
				markRead(lastMarkerId);
				window.setCursorEnabled(false);
				state = RunState.READY;
			}
			break;
		case MSGSEL:
			// getIndex() is the chosen entry once the menu has one (ChoiceMenu stores it one-based
			// and returns it zero-based); selectedIndex (waitForStop) is set by nothing.
			if (choice.getIndex() >= 0) {
				// The choice is fetched before clearChoices empties the list; a null choice keeps
				// pc where it is but still resumes.
				Choice c = choice.getChoice(choice.getIndex());
				choice.clearChoices();
				if (c != null) {
					pc = c.jumpTarget;
				}
				state = RunState.READY;
			}
			break;
		case WAIT:
			// Set by waitHook: ends only when the events report ready, and skipping has no effect
			// here.
			if (waitEvents) {
				if (events.isReady2()) {
					waitEvents = false;
					state = RunState.READY;
				}
			} else if (skipping || (waitType != 0 && userNext) || --waitFrames <= 0) {
				// waitFrames is pre-decremented, so a wait of zero or fewer frames ends on its
				// first frame.
				state = RunState.READY;
			}
			break;
		case WAITBGM:
			// Ends when isBgmReady turns false or while skipping.
			if (skipping || !AppState.soundManager.isBgmReady()) {
				state = RunState.READY;
			}
			break;
		case WAITPCM:
			// A channel outside 0 to 2 reports not playing, so the wait ends at once.
			if (skipping || !isPcmPlaying(waitChannel)) {
				state = RunState.READY;
			}
			break;
		case WAITMSGCLOSE:
			if (!window.isBusy()) {
				state = RunState.READY;
			}
			break;
		case WAITCGBUFFUPDATE:
			// CGFADE starts only once every plane's textures are attached to sprites.
			if (attachLoadedSprites()) {
				state = RunState.CGFADE;
			}
			break;
		case CGFADE:
			// Skip or next ends the fade this frame.
			stepCgFade(skipping || userNext);
			break;
		case WAIT_RENDER_OFFSCRENN:
			stepCapture();
			break;
		case WAITFADE:
			stepEffect();
			break;
		case WAITSHAKE:
			if (skipping) {
				// Skipping calls resumeEffect on the shake; the wait ends when the shake no longer
				// runs.
				effects.resumeEffect(2);
			}
			if (!effects.isEffectRunning(2)) {
				state = RunState.READY;
			}
			break;
		case WAIT_ROLLBACK:
			// Entered from restore; resumes only after every reloaded CG texture has its sprite.
			if (isReady()) {
				state = RunState.READY;
			}
			break;
		default:
			break;
		}

		if (state == RunState.READY) {
			synchronized (stateLock) {
				// Runs under stateLock so a save snapshot never sees a half-executed frame.
				run();
			}
		}
		return state;
	}

	/**
	 * 待ち状態になるまでVMを実行します。終端ならEOF、命令の失敗ならERRORです。
	 */
	private void run() {
		while (state == RunState.READY) {
			if (!step()) {
				// A failing step with pc still inside the script is an error; running past its end
				// is EOF.
				state = script.isInRange(pc) ? RunState.ERROR : RunState.EOF;
				if (state == RunState.ERROR) {
					Logger.error("AdvMachine::run() : script error at " + pc + " [" + script.label + "]");
				}
			}
		}
	}

	public final RunState getMachineState() {
		return state;
	}

	public final void setMachineState(RunState s) {
		state = s;
	}

	/** 早送り中か(1フレームに複数回更新してよいか) */
	public final boolean isWaitReady() {
		return skipping;
	}

	/** ユーザーが待ちを飛ばす操作をしたか */
	public final boolean canSkipWait() {
		return userNext;
	}

	public final boolean isSkipping() {
		return skipping;
	}

	/** スキップ表示用(autoがtrueならオート中も含む) */
	public final boolean isWaitDone(boolean auto) {
		// With auto true, auto mode also counts; with auto false only skipping does.
		return skipping || (auto && autoMode);
	}

	public final boolean canAdvance() {
		return autoMode;
	}

	public final void setAutoMode(boolean b) {
		// Resets the counter so auto mode waits a full interval from now.
		autoMode = b;
		autoFrames = 0;
	}

	/** 次のフレームで1ページ巻き戻します(イベントからの要求は操作の制限を受けません) */
	public final void requestRollback() {
		rollbackRequested = true;
	}

	public final boolean isRollbackLocked() {
		return lockLevel != ZERO;
	}

	public final int getSizeLevel() {
		return lockLevel;
	}

	public final void setLayer(int level) {
		lockLevel = level;
	}

	public final GameState getGameState() {
		return gameState;
	}

	public final SoundState getSoundState() {
		return soundState;
	}

	/** ローカル変数(intVars)を返します */
	public final int getLocalValue(int index) {
		// An index outside intVars reads as 0.
		return (index >= 0 && index < intVars.length) ? intVars[index] : 0;
	}

	public final void setLocalValue(int index, int value) {
		// Writes outside intVars are ignored.
		if (index >= 0 && index < intVars.length) {
			intVars[index] = value;
		}
	}

	/** ローカル変数を返します(getLocalValueと同じ) */
	public final int jump(int index) {
		return getLocalValue(index);
	}

	/**
	 * セーブデータのローカル変数[81]を読みます。
	 */
	public final int jumpToLabel(byte[] data) {
		// readHeader also sets stream.version from the data and returns where the VM block starts,
		// which readVersion then reads.
		if (data == null) {
			return readVersion(null, 0);
		}
		return readVersion(data, readHeader(data));
	}

	//----------------------------------------------------------------
	// 接続
	//----------------------------------------------------------------

	public final void attach(MessageWindow w) {
		// Turns the old window's cursor off before it is replaced.
		window.setCursorEnabled(false);
		window = (w != null) ? w : NullMessageWindow.getInstance();
		// The window sits at base+8, in front of the choice menu at base+4.
		window.setPageIndex(getCgRefTime() + 8);
	}

	public final void attach(SceneFactory factory) {
		events.setFactory(factory);
	}

	public final void attach(ChoiceTask task) {
		choice = (task != null) ? task : ResetChoiceTask.getInstance();
	}

	public final void attach(FlagAccessor accessor) {
		fileFlags = accessor;
	}

	public final void attach(MessageTextFilter f) {
		filter = (f != null) ? f : MessageTextFilter.getInstance();
		// The host is set on the default filter too.
		filter.setHost(this);
	}

	/** 独自エフェクトを同じ種類の標準エフェクトと差し替えます */
	public final void attach(Effect effect) {
		if (effect != null) {
			// Sets the manager before registering, so the effect can reach the machine's manager
			// as soon as it is registered.
			effect.manager = effects;
			effects.registerEffect(effect);
		}
	}

	public final void attach(CgBuffUsage usage) {
		cgUsage = (usage != null) ? usage : new CgBuffUsage(null);
	}

	/** シーンID(CGATTRIBUTE 0 の値)ごとのトーンカーブ。nullで削除します */
	public final void setToneCurve(int sceneId, byte[] amp) {
		if (amp == null) {
			// After removal, loadLayer gets null for that id.
			toneCurves.remove(sceneId);
		} else {
			toneCurves.put(sceneId, amp);
		}
	}

	public final MessageWindow getCgBuffer() {
		return window;
	}

	public final MessageTextFilter getResourceLoader() {
		return filter;
	}

	/** 表示中のテキストが既読か(メッセージの追加に渡す) */
	public final boolean getLastMessage() {
		return gameState.alreadyRead;
	}

	/** 表示中のページ */
	public final BacklogData getLatestData() {
		// Returns null for an empty page; each call builds a new BacklogData.
		if (!page.dirty) {
			return null;
		}
		BacklogData d = new BacklogData();
		d.set(page.prompt, page.choices, page.results);
		return d;
	}

	/** 表示中のページを置き換えます(名前, ボイス, テキスト) */
	public final void setSaveLabel(String name, String voice, String text) {
		// The page is reset, the voice becomes the prompt, and entry 1 holds the name and text.
		page.reset();
		page.prompt = voice;
		page.setChoice(1, name, text);
	}

	/** イベントからの合図(振動設定がオンなら短く振動) */
	public final void postEvent(int code, int arg1, int arg2) {
		// The settings.autoMode flag is what gates the vibration; the code and arguments are
		// ignored.
		if (SaveData.getInstance().settings.autoMode) {
			VibrationController.getInstance().playOnce(EffectDefaults.instance.curve);
		}
	}

	public final void sendCommand(int code, int arg1, int arg2) {
		// Same as postEvent.
		postEvent(code, arg1, arg2);
	}

	//----------------------------------------------------------------
	// 描画優先度
	//----------------------------------------------------------------

	/** 基準の優先度(これより手前にADVのUIが乗る) */
	public final int getCgRefTime() {
		return basePriority;
	}

	/** 画面エフェクトの優先度 */
	public final int getScreenHeight() {
		// The offscreen sprite sits at +29 and the capture render at +30.
		return basePriority + 28;
	}

	/** 全CGプレーンのすぐ手前 */
	public final int getCgPriority() {
		// Handed to EventManager in the constructor.
		return basePriority + 40;
	}

	/** プレーンの優先度(0が最奥、7が最前) */
	public final int getCgPriorityValue(int no) {
		if (no < 0) {
			no = 0;
		}
		if (no > 7) {
			no = 7;
		}
		// Clamped to 0 to 7: plane 0 gets base+72 and plane 7 gets base+44, so plane 7 is drawn in
		// front; the step of 4 leaves room for the back layer at one less.
		return basePriority + 44 + (7 - no) * 4;
	}

	public final int getCgBufferTime(int no) {
		return getCgPriorityValue(no);
	}

	/** 優先度がpriority以上(奥)のプレーンの表示を切り替えます */
	public final void setCgPriority(int priority, boolean visible) {
		for (int i = 0; i < renderStates.length; i++) {
			// Selects planes whose value is at least priority; with base+60, planes 0 to 3 (72,
			// 68, 64, 60) change, and every plane is reapplied.
			if (getCgPriorityValue(i) >= priority) {
				hidden[i] = !visible;
			}
			applyPlane(i);
		}
	}

	/** setCgPriorityで隠したプレーンを戻します */
	public final void adjustCgPriority() {
		for (int i = 0; i < renderStates.length; i++) {
			hidden[i] = false;
			applyPlane(i);
		}
	}

	public final void requestRedraw() {
		for (int i = 0; i < renderStates.length; i++) {
			applyPlane(i);
		}
	}

	//----------------------------------------------------------------
	// CGプレーン
	//----------------------------------------------------------------

	private boolean isPlane(int no) {
		// Bounds-check used by every plane setter.
		return no >= 0 && no < renderStates.length;
	}

	private Sprite frontSprite(int no) {
		// Null for an invalid plane or a front layer whose sprite is not attached yet.
		return isPlane(no) ? renderStates[no].front.renderTarget : null;
	}

	private void applyPlane(int no) {
		ViewSaveData v = renderStates[no];
		int prio = getCgPriorityValue(no);
		// A plane fades only while id is 2 with a positive fadeTime; the rate grows from 0 to 255,
		// e.g. ticks 15 of 30 gives 127.
		boolean fading = v.id == 2 && v.back.fadeTime > 0;
		int rate = fading ? v.back.ticks * 255 / v.back.fadeTime : 255;
		int frontAlpha = v.front.alpha;
		// With no back texture the fade is a deletion: front alpha 255 at rate 127 becomes 128.
		if (fading && v.back.texture == null) {
			// 削除のフェードでは表レイヤーが消えていく
			frontAlpha = frontAlpha * (255 - rate) / 255;
		}
		applyLayer(v.front, prio, frontAlpha, !hidden[no]);
		// The back layer sits one step in front of the front layer, scaled by the fade rate, and
		// is shown only while fading.
		applyLayer(v.back, prio - 1, v.back.alpha * rate / 255, !hidden[no] && fading);
	}

	private void applyLayer(LayerState s, int prio, int alpha, boolean shown) {
		Sprite sp = s.renderTarget;
		if (sp != null) {
			sp.setPriority(prio);
			sp.setPosition(s.offsetX, s.offsetY);
			sp.setOffset(viewX + shakeX, viewY + shakeY);
			sp.setAlpha(alpha);
			// Only BLEND_ADD maps to additive blending; any other value draws normally.
			sp.setBlendMode(s.blendMode == jp.co.sellenix.advsys.BlendMode.BLEND_ADD ? BlendMode.Add : BlendMode.Normal);
			// A sprite is enabled only if the plane is not hidden and the layer is visible.
			sp.setEnabled(shown && s.visible);
		}
	}

	/**
	 * 読み込みの済んだテクスチャにスプライトを付けます。
	 * @return すべての読み込みが済んでいればtrue
	 */
	private boolean attachLoadedSprites() {
		boolean loaded = true;
		for (int i = 0; i < renderStates.length; i++) {
			ViewSaveData v = renderStates[i];
			boolean created = false;
			for (int k = 0; k < 2; k++) {
				LayerState s = (k == 0) ? v.front : v.back;
				// Layers without a texture, or with a sprite already attached, are skipped, so
				// each sprite is created once.
				if (s.texture == null || s.renderTarget != null) {
					continue;
				}
				if (!s.texture.isLoaded()) {
					// A layer still loading makes the result false, but the remaining layers are
					// still processed.
					loaded = false;
					continue;
				}
				// A failed texture is logged, released and dropped, so it no longer blocks
				// readiness.
				if (s.texture.isFailed()) {
					Logger.error("CGの読み込みに失敗しました[" + s.name + "]");
					s.texture.waitAndRelease();
					s.texture = null;
					continue;
				}
				Sprite sp = new Sprite();
				sp.setTexture(s.texture, getCgPriorityValue(i));
				// Created disabled; applyPlane then sets priority, alpha and visibility.
				sp.setEnabled(false);
				s.renderTarget = sp;
				// Sizes are kept for attachScroll.
				s.sizeX = s.texture.getWidth();
				s.sizeY = s.texture.getHeight();
				created = true;
			}
			if (created) {
				applyPlane(i);
			}
		}
		return loaded;
	}

	private void loadLayer(LayerState s) {
		s.texture = new Texture();
		// The tone curve is chosen by the layer's blendIndex, which CGATTRIBUTE 0 sets.
		s.texture.loadImage(s.name, toneCurves.get(s.blendIndex));
	}

	/**
	 * Copies every field, including the texture and sprite references, so both layers share them
	 * until the caller clears the source.
	 */
	private static void copyLayer(LayerState src, LayerState dst) {
		dst.name = src.name;
		dst.visible = src.visible;
		dst.alpha = src.alpha;
		dst.offsetX = src.offsetX;
		dst.offsetY = src.offsetY;
		dst.sizeX = src.sizeX;
		dst.sizeY = src.sizeY;
		dst.fadeTime = src.fadeTime;
		dst.ticks = src.ticks;
		dst.frame = src.frame;
		dst.frameCount = src.frameCount;
		dst.extraFlag = src.extraFlag;
		dst.blendIndex = src.blendIndex;
		dst.blendMode = src.blendMode;
		dst.hasTexture = src.hasTexture;
		dst.texture = src.texture;
		dst.renderTarget = src.renderTarget;
	}

	/** 裏レイヤーを表に確定します */
	private void commitPlane(int no) {
		ViewSaveData v = renderStates[no];
		// Planes with id 0 are skipped; loadCg and cgDelete set id 1 and cgFade sets id 2.
		if (v.id == 0) {
			return;
		}
		// Frees the old front first; the back references are then nulled so releasing the back
		// later cannot free what the front now owns.
		v.front.release();
		copyLayer(v.back, v.front);
		v.back.texture = null;
		v.back.renderTarget = null;
		v.reset();
		applyPlane(no);
	}

	/** 用意されたすべての裏レイヤーを確定します */
	public final void commitCgBuffersNow() {
		for (int i = 0; i < renderStates.length; i++) {
			commitPlane(i);
		}
	}

	private void releasePlanes() {
		for (int i = 0; i < renderStates.length; i++) {
			renderStates[i].front.release();
			renderStates[i].back.release();
		}
	}

	private void stepCgFade(boolean finish) {
		boolean fading = false;
		for (int i = 0; i < renderStates.length; i++) {
			ViewSaveData v = renderStates[i];
			if (v.id != 2) {
				continue;
			}
			// finish jumps ticks to fadeTime so every fading plane commits now; a fadeTime of 0
			// commits on the first call, and 30 takes 30 calls.
			v.back.ticks = finish ? v.back.fadeTime : v.back.ticks + 1;
			if (v.back.ticks >= v.back.fadeTime) {
				commitPlane(i);
			} else {
				applyPlane(i);
				fading = true;
			}
		}
		// READY returns only when no plane is still fading.
		if (!fading) {
			state = RunState.READY;
		}
	}

	/** CGモード: スクロールの範囲を背景プレーンから設定します */
	final boolean attachScroll(ScrollHelper helper) {
		int w = AppState.viewport.getDesignWidth(), h = AppState.viewport.getDesignHeight();
		LayerState bg = null;
		for (int i = 0; i < renderStates.length; i++) {
			LayerState s = renderStates[i].front;
			// Among front layers whose usage has bit 1 or 16 set, that are visible and have a
			// sprite, the one with the largest area wins.
			if ((cgUsage.valueAt(i) & (1 | 16)) != 0 && s.visible && s.renderTarget != null
					&& (bg == null || s.sizeX * s.sizeY > bg.sizeX * bg.sizeY)) {
				bg = s;
			}
		}
		if (bg == null) {
			return false;
		}
		helper.width = bg.sizeX;
		helper.height = bg.sizeY;
		// For design width 1280, background width 1920 and offset 0, minX is -640 and maxX is 0.
		helper.minX = w - bg.sizeX - bg.offsetX;
		helper.maxX = -bg.offsetX;
		helper.minY = h - bg.sizeY - bg.offsetY;
		helper.maxY = bg.offsetY;
		// Returns false with no candidate background; otherwise true when either computed range is
		// non-empty.
		return helper.minX < helper.maxX || helper.minY < -helper.maxY;
	}

	/** CGモード: 表示位置をずらします */
	final void saveGame(int x, int y) {
		// Stores the view offset and reapplies every plane.
		viewX = x;
		viewY = y;
		requestRedraw();
	}

	/** CGモードの終了: ずらした表示位置を戻します */
	final void releaseCgTextures() {
		saveGame(0, 0);
	}

	//----------------------------------------------------------------
	// イベント・エフェクトから操作するCG
	//----------------------------------------------------------------

	/** 回転・拡大の中心 */
	public final void setCgPosition(int no, int x, int y) {
		Sprite sp = frontSprite(no);
		if (sp != null) {
			sp.setPivot(x, y);
		}
	}

	/** 表示位置 */
	public final void setCgVertex(int no, int x, int y) {
		if (isPlane(no)) {
			// Writes the front layer's position and reapplies it at once.
			renderStates[no].front.offsetX = x;
			renderStates[no].front.offsetY = y;
			applyPlane(no);
		}
	}

	public final void setLayerOffset(int no, int x, int y) {
		setCgVertex(no, x, y);
	}

	public final void setCgMode(int no, int x) {
		if (isPlane(no)) {
			// Keeps the current y.
			setCgVertex(no, x, renderStates[no].front.offsetY);
		}
	}

	public final void setAttribute(int no, int y) {
		if (isPlane(no)) {
			// Keeps the current x.
			setCgVertex(no, renderStates[no].front.offsetX, y);
		}
	}

	public final void setCgRotation(int no, float degree) {
		Sprite sp = frontSprite(no);
		if (sp != null) {
			// The angle is truncated to whole degrees, e.g. 45.7 becomes 45.
			sp.setRotation((int) degree);
		}
	}

	/** プレーン2(イベントCG)の拡大率(%) */
	public final void setCgShake(int scale) {
		// Always acts on plane 2.
		Sprite sp = frontSprite(2);
		if (sp != null) {
			sp.setScale(scale);
		}
	}

	public final void setCgVisible(int no, boolean visible) {
		if (isPlane(no)) {
			renderStates[no].front.visible = visible;
			applyPlane(no);
		}
	}

	/** プレーンのアルファ値 */
	public final void setValue(int no, int alpha) {
		if (isPlane(no)) {
			renderStates[no].front.alpha = alpha;
			applyPlane(no);
		}
	}

	/** プレーンの状態をスプライトへ反映し直します */
	public final void setCgSize() {
		requestRedraw();
	}

	/** 回転・拡大・中心を初期値に戻します */
	public final void resetCgSize() {
		for (int i = 0; i < renderStates.length; i++) {
			Sprite sp = frontSprite(i);
			if (sp != null) {
				sp.setRotation(0);
				sp.setScale(100);
				// Puts the pivot back at the sprite's centre.
				sp.setPivot(sp.getWidth() / 2, sp.getHeight() / 2);
			}
		}
	}

	/** 移動の起点として、プレーンの現在位置をoriginに入れます */
	public final void setCgOrigin(int no, int[] origin) {
		// origin must hold at least two entries, otherwise it is left untouched.
		if (isPlane(no) && origin != null && origin.length >= 2) {
			origin[0] = renderStates[no].front.offsetX;
			origin[1] = renderStates[no].front.offsetY;
		}
	}

	public final void setCgOffset(int no, int x, int y) {
		setCgVertex(no, x, y);
	}

	public final void setCgOffsetX(int no, int x) {
		setCgMode(no, x);
	}

	public final void setCgOffsetY(int no, int y) {
		setAttribute(no, y);
	}

	/**
	 * 揺れのオフセット。flags 1:CGプレーン 2:オフスクリーン 4:メッセージウィンドウ(forwardのとき)
	 */
	public final void setCgShakeOffset(int dx, int dy, int flags, boolean forward) {
		// Bit 1 shakes the planes and bit 2 the offscreen sprite; flags 3 moves both, while the
		// window moves only with bit 4 and forward and is reset otherwise.
		shakeX = ((flags & 1) != 0) ? dx : 0;
		shakeY = ((flags & 1) != 0) ? dy : 0;
		offscreenSprite.setOffset(((flags & 2) != 0) ? dx : 0, ((flags & 2) != 0) ? dy : 0);
		if ((flags & 4) != 0 && forward) {
			window.setOrigin(dx, dy);
		} else {
			window.resetOrigin();
		}
		requestRedraw();
	}

	public final void setEffectOffset(int dx, int dy, int flags, boolean forward) {
		setCgShakeOffset(dx, dy, flags, forward);
	}

	/** 揺れを止めて表示位置を戻します */
	public final void refreshCg() {
		setCgShakeOffset(0, 0, 0, false);
	}

	//----------------------------------------------------------------
	// オフスクリーン
	//----------------------------------------------------------------

	public final void setOffscreenTexture2(Texture tex) {
		// Releases the old sprite first; the new one sits just in front of the screen-effect
		// priority, transparent and disabled.
		offscreenSprite.release();
		offscreenTexture = tex;
		if (tex != null) {
			offscreenSprite.setTexture(tex, getScreenHeight() + 1);
			offscreenSprite.setAlpha(0);
			offscreenSprite.setEnabled(false);
		}
	}

	public final Texture getOffscreenTexture() {
		return offscreenTexture;
	}

	/** 取り込んだ画面の不透明度(0-255) */
	public final void setOffscreenFade(int alpha) {
		offscreenSprite.setAlpha(alpha);
		// Enabled only with a texture and a positive alpha.
		offscreenSprite.setEnabled(offscreenTexture != null && alpha > 0);
	}

	/** エフェクトが終わるまでスクリプトを止めるか */
	public final void setWaitState(boolean wait) {
		waitState = wait;
	}

	/**
	 * Remembers the offscreen sprite's visibility across a capture.
	 */
	private boolean offscreenShown = false;

	/** 取り込み中は取り込んだ画面を隠す */
	final void beginOffscreen() {
		offscreenShown = offscreenSprite.isEnabled();
		offscreenSprite.setEnabled(false);
	}

	final void endOffscreen() {
		offscreenSprite.setEnabled(offscreenShown);
	}

	private void stepCapture() {
		// Waits until every CG is attached before capturing.
		if (!attachLoadedSprites()) {
			return;
		}
		if (!captureStarted) {
			captureStarted = true;
			// Captures only with an offscreen texture, a surface view and GL; otherwise it goes
			// straight to beginEffect.
			if (offscreenTexture != null && AppState.surfaceView != null && AppState.gl != null) {
				offscreen.start(this, getScreenHeight() + 2, false);
				// The render is handed to surfaceView.queueEvent2; later frames poll
				// offscreen.finished.
				AppState.surfaceView.queueEvent2(offscreen);
				return;
			}
		} else if (!offscreen.finished) {
			return;
		}
		beginEffect();
	}

	private void beginEffect() {
		EffectParams p = pendingEffect;
		int type = p.type;
		// マスク(様式0)は終了時に自分で確定する
		if (type != 6 || p.style != 0) {
			// Commits before the effect starts, so the effect shows the new layers over the
			// captured screen.
			commitCgBuffersNow();
		}
		// 時間の無いエフェクトと、取り込み先の無い転写エフェクトはそのまま切り替える
		if (p.duration <= 0 || ((type == 4 || type == 5 || type == 6) && offscreenTexture == null)) {
			// Also commits the planes a style-0 mask had left, then resumes without an effect; a
			// duration of 0 takes this path.
			commitCgBuffersNow();
			state = RunState.READY;
			return;
		}
		effects.startEffect(p);
		effectStarted = false;
		// stepEffect handles the start over the following frames.
		state = RunState.WAITFADE;
	}

	private void stepEffect() {
		int type = pendingEffect.type;
		if (!effectStarted) {
			// Waits for isEffectReady, then activates and plays in one frame and checks again from
			// the next.
			if (!effects.isEffectReady(type)) {
				return;
			}
			effects.activateEffect(type);
			effects.playEffect(type);
			effectStarted = true;
			return;
		}
		if (skipping) {
			effects.resumeEffect(type);
		}
		// With waitState true the script stays in WAITFADE until setWaitState(false) is called or
		// a restore clears it.
		if (!waitState) {
			state = RunState.READY;
		}
	}

	//----------------------------------------------------------------
	// 巻き戻し・セーブ
	//----------------------------------------------------------------

	private void markRead(int id) {
		SaveData save = SaveData.getInstance();
		// Ids outside the read-flag buffer are ignored.
		if (id >= 0 && id < save.primaryBuffer.getSize()) {
			save.primaryBuffer.setBit(id, true);
		}
	}

	private boolean isRead(int id) {
		SaveData save = SaveData.getInstance();
		// Out-of-range ids count as unread.
		return id >= 0 && id < save.primaryBuffer.getSize() && save.primaryBuffer.isSet(id);
	}

	private void recordHistory() {
		if (skipHistory) {
			// 巻き戻した直後のページは履歴の最新フレームと同じ
			skipHistory = false;
		} else {
			// Saves the full current state as the newest frame.
			history.save(0, this);
		}
	}

	/**
	 * 1ページ前の状態へ戻します。
	 * @param requested requestRollback による要求(操作の制限を受けない)
	 */
	private boolean rollback(boolean requested) {
		// A rollback already loading is not stacked.
		if (state == RunState.WAIT_ROLLBACK) {
			return false;
		}
		// A user rollback needs the permission, no lock, and a button or choice wait; a requested
		// one skips all three checks.
		if (!requested && (!soundState.canRollback() || isRollbackLocked()
				|| (state != RunState.WAITBUTTON && state != RunState.MSGSEL))) {
			return false;
		}
		// Without an earlier frame nothing changes and the frame continues.
		if (!history.undo()) {
			return false;
		}
		if (state == RunState.MSGSEL) {
			// An open choice menu is stopped and emptied before the state is replaced.
			choice.stop();
			choice.clearChoices();
		}
		synchronized (stateLock) {
			clearState();
			// Restores the undone frame, keeping the backlog position and, for a requested
			// rollback, the running events.
			restore(history.getBuffer(), true, requested);
		}
		// The restored page reaches its button wait again, and this stops that wait from recording
		// the same frame twice.
		skipHistory = true;
		return true;
	}

	private int saveSize() {
		// Sums the parts sized with a null buffer: header, VM block, cache, VIEW_SAVE_SIZE for
		// each plane, and event data; this layout must match writeSaveSlot and restore.
		return SaveStream.writeHeader(SAVE_VERSION, null) + saveState(0, SAVE_VERSION, null, 0)
				+ renderState.cache.computeSize(SAVE_VERSION) + renderStates.length * VIEW_SAVE_SIZE
				+ events.save(null, 0);
	}

	/**
	 * 状態を書き出します(slotは使いません)。
	 * @return セーブデータのサイズ
	 */
	final int writeSaveSlot(int slot, byte[] buf) {
		int size = saveSize();
		if (buf != null) {
			// Refreshes the cache's title, backlog head, window flag and a timestamp in seconds
			// before writing.
			SaveSlot cache = renderState.cache;
			cache.title = title;
			cache.chapter = getGlobalStore().getHeadIndex();
			cache.flagged = gameState.msgWinOpened;
			cache.timestamp = (int) (System.currentTimeMillis() / 1000);

			stream.setBuffer(buf);
			stream.version = SAVE_VERSION;
			stream.seek(0);
			int off = SaveStream.writeHeader(SAVE_VERSION, stream.output);
			// The VM block is written at off together with lastMarkerId, and off then advances by
			// its null-buffer size.
			saveState(lastMarkerId, SAVE_VERSION, buf, off);
			off += saveState(0, SAVE_VERSION, null, 0);
			stream.seek(off);
			off += cache.save(stream);
			for (int i = 0; i < renderStates.length; i++) {
				// Each plane seeks to its own start before writing.
				stream.seek(off);
				off += renderStates[i].save(stream);
			}
			// Events are written last, after the planes.
			events.save(buf, off);
		}
		// DiffHistory records a frame only when this equals the size given for a null buffer, so
		// the size is returned in both cases.
		return size;
	}

	/** ヘッダを読んでバージョンを設定し、VMブロックの位置を返します */
	private int readHeader(byte[] data) {
		// The version defaults to SAVE_VERSION before the header is read; the VM offset is then
		// computed from the version found.
		stream.setBuffer(data);
		stream.version = SAVE_VERSION;
		stream.seek(0);
		stream.readHeader(stream.input);
		return SaveStream.writeHeader(stream.version, null);
	}

	/**
	 * セーブデータから状態を戻します。CGの読み込みが済むまで isReady() はfalseです。
	 */
	public final boolean loadSaveData(byte[] data) {
		boolean ok;
		synchronized (stateLock) {
			// Held under stateLock so update cannot run the VM during a restore.
			ok = restore(data, false, false);
		}
		return ok;
	}

	private boolean restore(byte[] data, boolean rollback, boolean keepEvents) {
		if (data == null) {
			return false;
		}
		int off = readHeader(data);
		int version = stream.version;
		// Effects, planes, the wait flag and auto mode are cleared before any data is read.
		effects.resetAll();
		releasePlanes();
		waitState = false;
		autoMode = false;

		boolean ok = loadState(version, data, off);
		// The marker is read from offset 4 of the VM block, and its read state is recomputed from
		// the current read flags.
		lastMarkerId = ByteUtils.readInt(data, off + 4);
		gameState.alreadyRead = isRead(lastMarkerId);
		off += saveState(0, version, null, 0);
		SaveSlot cache = renderState.cache;
		stream.seek(off);
		ok &= cache.load(stream);
		off += cache.computeSize(version);
		for (int i = 0; i < renderStates.length; i++) {
			stream.seek(off);
			ok &= renderStates[i].load(stream);
			off += VIEW_SAVE_SIZE;
			ViewSaveData v = renderStates[i];
			// Live textures and sprites are discarded, and a fading plane's id drops back to 1, so
			// no fade resumes after loading.
			v.seq = i;
			v.front.texture = v.back.texture = null;
			v.front.renderTarget = v.back.renderTarget = null;
			if (v.id != 0) {
				v.id = 1;
			}
			for (int k = 0; k < 2; k++) {
				LayerState s = (k == 0) ? v.front : v.back;
				if (s.name != null) {
					// Reloads textures by name; WAIT_ROLLBACK waits until they are attached.
					loadLayer(s);
				}
			}
		}
		// A rollback the running event asked for (requestRollback) keeps that event running.
		if (!keepEvents) {
			ok &= events.restore2(data, off);
		}

		title = cache.title;
		// ページはマーカーから再実行されるメッセージで作り直す
		page.reset();
		// A pending voice from before the restore is dropped.
		pendingVoice = null;
		window.updateLineFlags(0);
		gameState.msgWinOpened = cache.flagged;
		// Reopens or closes the window to match the saved flag.
		if (cache.flagged) {
			window.open();
		} else {
			window.close(true);
		}
		AudioManager sound = AppState.soundManager;
		// Restarts the saved BGM only if it is not loaded or not ready; with none saved,
		// setBgmVolume(300) fades music out as stopBgm does.
		if (cache.enabled && cache.bgmName != null) {
			if (!sound.isBgmLoaded(cache.bgmName) || !sound.isBgmReady()) {
				sound.playBgm(cache.bgmName);
			}
		} else {
			sound.setBgmVolume(300);
		}
		// A rollback rewinds the backlog to the saved head; a load clears the backlog and history.
		if (rollback) {
			getGlobalStore().rewindTo(cache.chapter);
		} else {
			getGlobalStore().clear2();
			history.reset();
			skipHistory = false;
		}
		// Missing CG leaves the state WAIT_ROLLBACK, while any failed part sets ERROR.
		state = ok ? RunState.WAIT_ROLLBACK : RunState.ERROR;
		return ok;
	}

	//----------------------------------------------------------------
	// VMフック
	//----------------------------------------------------------------

	/** テキストマーカー(セーブの再開位置・既読の番号) */
	@Override
	boolean setSpeed(int id) {
		lastMarkerId = id;
		// Read state is looked up at each marker, so skip and the window see it.
		gameState.alreadyRead = isRead(id);
		return true;
	}

	@Override
	boolean setTitle(String t) {
		title = t;
		return true;
	}

	private byte[] readScript(String file) {
		// The script cache is tried first, then the file; null is logged.
		CacheEntry ce = getScriptCache().get(file);
		byte[] data = (ce != null) ? ce.data : FileLoader.loadBytes(file);
		if (data == null) {
			Logger.error("Load Script FAILED[" + file + "]");
		}
		return data;
	}

	@Override
	boolean farCall(String file, int label) {
		byte[] data = readScript(file);
		// A missing file returns false, which makes step fail.
		return data != null && resumeLoad(file, data.length, data, label);
	}

	@Override
	boolean farJump(String file, int label) {
		byte[] data = readScript(file);
		// Same as farCall, but through loadScriptAt.
		return data != null && loadScriptAt(file, data.length, data, label);
	}

	@Override
	boolean farReturn() {
		return runNext();
	}

	@Override
	boolean wait(int time, int type) {
		// The time is converted to frames here; update counts them down.
		waitFrames = AppState.fpsToFrameCount(time);
		waitType = type;
		waitEvents = false;
		state = RunState.WAIT;
		return true;
	}

	@Override
	boolean waitBgm() {
		state = RunState.WAITBGM;
		return true;
	}

	/** 起動したイベントの準備が整うまで待ちます */
	@Override
	boolean waitHook() {
		// update then polls events.isReady2.
		waitEvents = true;
		state = RunState.WAIT;
		return true;
	}

	/** 表示中のページをバックログへ送り、ウィンドウを空にします */
	private void newPage() {
		if (page.dirty) {
			// Only a page with content goes to the backlog.
			getGlobalStore().add(page.prompt, page.choices, page.results);
		}
		page.reset();
		window.updateLineFlags(0);
	}

	/**
	 * @param flag 0なら新しいページ、それ以外は続けて追加
	 */
	@Override
	boolean showMessage(int flag, int offset, String name, String text) {
		// flag 0 with content starts a new page first; any other flag appends to the current page.
		if (flag == 0 && page.dirty) {
			newPage();
		}
		if (pendingVoice != null) {
			page.prompt = pendingVoice;
			pendingVoice = null;
		}
		page.setChoice(1, name, text);
		// Uses the text speed from settings at the time each message starts.
		window.setTextSpeed(SaveData.getInstance().settings.speedDelay);
		window.appendText(1, name, text, gameState.alreadyRead);
		return true;
	}

	@Override
	boolean msgStart() {
		window.open();
		gameState.msgWinOpened = true;
		return true;
	}

	@Override
	boolean msgWaitButton() {
		// Each button wait becomes a rollback point, except the one right after a rollback.
		recordHistory();
		window.show();
		// Restarts the auto counter for the new wait.
		autoFrames = 0;
		state = RunState.WAITBUTTON;
		return true;
	}

	@Override
	boolean msgClose() {
		// update waits in WAITMSGCLOSE until the window is no longer busy.
		window.close(false);
		gameState.msgWinOpened = false;
		state = RunState.WAITMSGCLOSE;
		return true;
	}

	/** 0以下で全行(ページ送り)、1-4でその行を消します */
	@Override
	boolean msgClear(int mode) {
		if (mode <= 0) {
			newPage();
		} else {
			window.updateLineFlags(mode);
		}
		return true;
	}

	@Override
	boolean msgFrameType(int type) {
		// The window's result is returned, so a type it rejects stops the VM.
		return window.setWindowType(type);
	}

	@Override
	boolean showSelection(int timeOut, int count, int[] ipos, String[] option) {
		choice.clearChoices();
		for (int i = 0; i < count; i++) {
			// option and ipos must each hold at least count entries.
			choice.addChoice(option[i], true, ipos[i]);
		}
		choice.setPosition(getCgRefTime() + 4);
		choice.start(CoRoutineManager.DEFAULT);
		// update resumes when choice.getIndex() becomes non-negative.
		state = RunState.MSGSEL;
		return true;
	}

	@Override
	boolean loadCg(int no, String file) {
		if (!isPlane(no) || file == null) {
			Logger.error("CGLOAD: 不正なプレーン[" + no + "]");
			// A bad plane is logged but returns true, so the script keeps running.
			return true;
		}
		ViewSaveData v = renderStates[no];
		LayerState b = v.back;
		// Any earlier back load is released; the offsets come from fileFlags when one is attached.
		b.release();
		b.name = file;
		b.visible = true;
		b.ticks = 0;
		b.offsetX = (fileFlags != null) ? fileFlags.getDefaultValue(file) : 0;
		b.offsetY = (fileFlags != null) ? fileFlags.getValue(file) : 0;
		loadLayer(b);
		// Marks the plane as prepared, so the next cgFade or cgEffect commits it.
		v.id = 1;
		if (fileFlags != null) {
			fileFlags.setFlag(file);
		}
		return true;
	}

	@Override
	boolean cgDelete(int no) {
		if (isPlane(no)) {
			ViewSaveData v = renderStates[no];
			v.back.release();
			// An empty back layer makes the commit clear the plane.
			v.back.reset();
			v.id = 1;
		}
		return true;
	}

	/**
	 * 用意した裏レイヤーをtimeミリ秒で表に重ねます。プレーン番号が範囲外なら用意したすべてです。
	 */
	@Override
	boolean cgFade(int no, int time) {
		// time 0 or less gives 0 frames, and stepCgFade then commits on its first call.
		int frames = (time <= 0) ? 0 : AppState.fpsToFrameCount(time);
		for (int i = 0; i < renderStates.length; i++) {
			ViewSaveData v = renderStates[i];
			// An out-of-range no selects every prepared plane.
			if (v.id != 0 && (no == i || !isPlane(no))) {
				v.id = 2;
				v.back.fadeTime = frames;
				v.back.ticks = 0;
			}
		}
		// Hides the captured screen during the fade.
		setOffscreenFade(0);
		state = RunState.WAITCGBUFFUPDATE;
		return true;
	}

	/** 0:トーンカーブのシーンID(次の読み込み) 1:アルファ値 2:ブレンドモード */
	@Override
	boolean setCgAttribute(int no, int attr, int value) {
		if (!isPlane(no)) {
			return true;
		}
		ViewSaveData v = renderStates[no];
		// With a prepared back layer, alpha and blend mode go to it; otherwise to the front.
		LayerState s = (v.id != 0) ? v.back : v.front;
		switch (attr) {
		case 0:
			// blendIndex always goes to the back layer, since it only affects the next load.
			v.back.blendIndex = value;
			break;
		case 1:
			s.alpha = value;
			break;
		case 2:
			s.blendMode = value;
			break;
		default:
			Logger.error("CGATTRIBUTE: 不明な属性[" + attr + "]");
			break;
		}
		applyPlane(no);
		return true;
	}

	/** プレーンをtimeミリ秒で(x, y)だけ動かします(移動エフェクト) */
	@Override
	boolean cgScroll(int no, int seid, int time, int zoom, int x, int y) {
		if (!isPlane(no)) {
			return true;
		}
		// Starts a move of type 3 at once, with no wait state; front x 100 plus x 50 targets 150.
		EffectParams p = new EffectParams();
		p.type = 3;
		p.layer = no;
		p.duration = time;
		p.offset = x;
		p.alpha = y;
		p.values[0] = renderStates[no].front.offsetX + x;
		p.values[1] = renderStates[no].front.offsetY + y;
		effects.startEffect(p);
		effects.playEffect(3);
		return true;
	}

	/**
	 * 画面を取り込んでから裏レイヤーを確定し、エフェクトseid(1-7)で切り替えます。
	 * zoomは様式、xは量(アルファ・振幅)、yはオフセットとして渡します。
	 */
	@Override
	boolean cgEffect(int cg, int seid, int time, int zoom, int x, int y) {
		EffectParams p = new EffectParams();
		p.type = seid;
		p.layer = cg;
		p.target = cg;
		p.duration = time;
		p.style = zoom;
		p.alpha = x;
		p.offset = y;
		// The effect is deferred until the screen capture finishes.
		pendingEffect = p;
		captureStarted = false;
		state = RunState.WAIT_RENDER_OFFSCRENN;
		return true;
	}

	@Override
	boolean playBgm(String file) {
		AppState.soundManager.playBgm(file);
		// Recorded in the cache so saves and restores restart this BGM.
		renderState.cache.bgmName = file;
		renderState.cache.enabled = true;
		if (fileFlags != null) {
			fileFlags.setFlag(file);
		}
		return true;
	}

	/** timeミリ秒でフェードアウト */
	@Override
	boolean stopBgm(int time) {
		// The time is passed to setBgmVolume, and the cache stops restoring this BGM.
		AppState.soundManager.setBgmVolume(time);
		renderState.cache.enabled = false;
		return true;
	}

	/** チャンネル0:ボイス 1:効果音 2:効果音2 */
	@Override
	boolean playPcm(int channel, String file, int time) {
		AudioManager sound = AppState.soundManager;
		if (channel == 0) {
			// Voice ignores the se flag and is remembered for the next page.
			pendingVoice = file;
			sound.playVoice(file);
		} else if (soundState.se && (channel == 1 || channel == 2)) {
			sound.playEffect(channel, file);
		}
		return true;
	}

	@Override
	boolean stopPcm(int channel, int time) {
		AudioManager sound = AppState.soundManager;
		if (channel == 0) {
			// Voice stops only when a voice player exists.
			if (sound.voicePlayer != null) {
				sound.voicePlayer.stop();
			}
		} else if (channel == 1 || channel == 2) {
			sound.stopSlot(channel);
		}
		return true;
	}

	private boolean isPcmPlaying(int channel) {
		AudioManager sound = AppState.soundManager;
		switch (channel) {
		case 0:
			return sound.isVoiceReady();
		case 1:
			return sound.isSePlaying();
		case 2:
			return sound.isSe2Playing();
		default:
			return false;
		}
	}

	@Override
	boolean waitPcm(int channel, int mode) {
		// mode is ignored; update polls the channel.
		waitChannel = channel;
		state = RunState.WAITPCM;
		return true;
	}

	/** EF_SHAKE(様式, 振幅, 時間) */
	@Override
	boolean shakeEffect(int mode, int amount, int time) {
		EffectParams p = new EffectParams();
		p.type = 2;
		p.style = mode;
		p.alpha = amount;
		p.duration = time;
		effects.startEffect(p);
		// A shake is activated and played at once, unlike cgEffect.
		effects.activateEffect(2);
		effects.playEffect(2);
		state = RunState.WAITSHAKE;
		return true;
	}

	/** 振動設定がオンならtimeミリ秒振動します */
	@Override
	boolean vibrate(int time) {
		// Gated by the same settings.autoMode flag as postEvent.
		if (SaveData.getInstance().settings.autoMode) {
			VibrationSegment[] segments = {
				new VibrationSegment(0, 0.5),
				new VibrationSegment(AppState.fpsToFrameCount(time) * 2, 0)
			};
			VibrationController.getInstance().playOnce(new VibrationPattern(2, segments));
		}
		return true;
	}

	/** イベントスロットeventのaddressの値を変数varへ読みます */
	@Override
	boolean memRead(int event, int address, int var) {
		// A missing slot or an out-of-range address leaves the variable unchanged.
		int[] data = events.getSlotData(event);
		if (data != null && address >= 0 && address < data.length) {
			setLocalValue(var, data[address]);
		}
		return true;
	}

	@Override
	boolean memWrite(int event, int address, int value) {
		int[] data = events.getSlotData(event);
		// A write to a missing slot or out-of-range address is ignored.
		if (data != null && address >= 0 && address < data.length) {
			data[address] = value;
		}
		return true;
	}

	/** スロットeventでイベントidを起動します */
	@Override
	boolean eventExec(int event, int id) {
		// A failed start is logged and the script continues.
		if (!events.startScene(event, id)) {
			Logger.error("イベントを起動できません slot(" + event + ") id(" + id + ")");
		}
		return true;
	}
}
