/*
 * Base for option pages that handles touch and pad focus and opens setting windows. reload resets
 * the focus state and builds four hidden focus sprites. execute3 then loops once per frame: it
 * hit-tests touches against hitAreas, moves cursorIndex and focusOnTab with pad buttons, asks the
 * subclass's getContentHeight to place the focus sprite, and blinks the visible focus. When a
 * window is chosen, runTransition runs it inline on this coroutine, with fade-in, an input loop
 * and fade-out, and returns to the main loop. Subclasses supply resetState, waitForTurn and
 * getContentHeight, and should call super in waitForStop, onStateChanged and unload.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import java.util.Objects;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.coroutine.CoRoutineManager;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.touch.TouchPoint;
import jp.co.sellenix.androidlib.d.FrameScheduler;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.util.LinearScroller;
import jp.co.sellenix.androidlib.util.Logger;
import jp.co.sellenix.androidlib.util.SharedInstance;

/**
 * オプション設定内のタスクページクラスの基本形を表す抽象クラス
 *
 * <pre>
 * 継承するには、以下のメソッドを実装する必要があります。
 *
 * {@link #resetState} -- リソースの読み込み開始
 * {@link #waitForTurn} -- 設定項目スプライトの更新
 * {@link #getContentHeight} -- フォーカス表示の更新
 * </pre>
 */
public abstract class TaskPageKeyFocusBase extends PageTask {

	// === 変数宣言 ===
	/** フォーカス表示用のスプライトの配列 **/
	protected Sprite[] sprites = null;

	/** フォーカスの状態を保持するフラグ */
	protected boolean opened = false;

	/** タブのフォーカス状態を状態を保持するフラグ */
	protected boolean focusOnTab = false;

	/** フォーカスインデックス */
	protected int cursorIndex = -1;

	/** 設定リストを開いた際に、フォーカス中の項目を選択させるフラグ */
	protected boolean pendingSelect = false;

	/** フォーカスを点滅させるスクローラー */
	private LinearScroller fader = new LinearScroller(Objects.requireNonNull(SharedInstance.instance));

	/** フォーカスの点滅のアルファ値 */
	private float alphaScale = .7f;

	// === フィールド宣言（ショートハンド） ===
	/** フォーカス矩形で切り取ったフォーカス画像の矩形配列 [x,y,w,h] **/
	int[][] focusRects = { { 264, 69, 237, 71 },  { 289, 0, 193, 57},
						   { 0, 178, 263, 50 },  { 0, 69, 263, 108 } };

	/** 設定窓の幅の配列 */
	protected final int[] itemWidths = { 43, 43, 43, 43, 57 };

	/** タブのY座標配列 */
	protected final int tabYs[] = { 41, 109, 177, 245, 323 };

	/** 設定窓のX座標 */
	protected final int[] itemXs = { 486, 486, 486, 486, 486, 486 };

	/** 設定窓のY座標 */
	protected final int[] itemYs = { 41, 99, 157, 215, 273, 331 };

	/** ドラッグのフォーカスX */
	protected final int dragX = 486;

	/** ドラッグフォーカスY */
	protected final int dragY = 41;

// コンストラクタ
// --------------------------------------------------------------------------

	/**
	 * コンストラクタ
	 * @param owner 呼び出し元のScreenBase
	 */
	public TaskPageKeyFocusBase(ScreenBase owner, Texture tex, Sprite panel) {
		super(owner, tex, panel);
	}

// TaskPageTextの制御メソッド
// --------------------------------------------------------------------------

	/**
	 * フォーカス状態を初期化する
	 */
	private void resetFocusState() {
		// Leaves focus mode: nothing opened, no tab focus, cursor -1 and every focus sprite
		// hidden.
		opened = false;
		focusOnTab = false;
		cursorIndex = -1;
		clearFocusSprites();
	}

	/**
	 * @see PageTask#onStateChanged(int)
	 * 状態が変更された際に、フォーカス表示を消します。
	 */
	@Override
	protected void onStateChanged(int newState) {
		clearFocusSprites();
	}

	/**
	 * フォーカスの位置を設定する
	 * @param type フォーカススプライトのインデックス
	 * @param x X座標
	 * @param y Y座標
	 */
	protected final void setFocusPos(int type, int x, int y) {
		// type indexes sprites, so it must be 0–3; the call does nothing before reload has built
		// the array.
		if(sprites != null){
			sprites[type].setPosition(x, y);
			Logger.error("TaskPageKeyForcusBase :: setForcusPos()");
		}

	}

	/**
	 * フォーカスの設定
	 * @param target FocusTarget 列挙子
	 */
	protected final void setFocusTarget(FocusTarget target) {
		// Only enables the chosen sprite; callers clear the others first with clearFocusSprites.
		// Needs sprites built by reload.
		switch (target) {
		case FORCUS_TAB: sprites[0].setEnabled(true); break;
		case FORCUS_INI: sprites[1].setEnabled(true); break;
		case FORCUS_ITEM: sprites[2].setEnabled(true); break;
		case FORCUS_DRACK: sprites[3].setEnabled(true); break;
		}
	}

	/***
	 * プルダウンの表示と制御
	 * @param sweep 可動ウィンドウ
	 * @return タスクが実行中であればtrue そうでなければfalse
	 */
	@Override
	protected final boolean runTransition(SettingWindow sweep) {
		if (sweep == null) {
			return false;
		}

		// フェードイン・フェードアウトの時間（フレーム数）
		int fadeTime = AppState.fpsToFrameCount(150);
		int fadeOut = AppState.fpsToFrameCount(150);

		// このタスクを登録する
		pushItem(this);
		setBusy(true);

		// 可動ウィンドウの処理
		this.activeView = sweep;
		try {
			// 必要であれば設定を破棄
			if (sweep.isStarted()) {
				sweep.stop();
				while (sweep.isStarted()) {
					// 待ち
					yieldNow();
				}
			}
			sweep.release();

			// 透過的に表示を開始
			sweep.setValue(0);
			sweep.setFlags(getListY());

			// 設定リストを初期化
			if (!sweep.prepare())
				return false;

			// リストアイテムの完成まで待つ
			while (canRun() && !sweep.tryBuildControls()) {
				yieldNow();
			}

			if (isStopRequested()) {
				return canRun();
			}

			// フェードインを行う
			sweep.refreshControls();
			// For fadeTime 9 and i 3, alpha is 255*3/9 = 85; the last step, i == fadeTime, reaches
			// 255.
			for (int i = 0; canRun() && i <= fadeTime; ++i) {
				yieldNow();

				int alpha = 255 * i / fadeTime;
				getSprite().setAlpha(alpha);
				sweep.setValue(alpha);
			}

			// 設定リストの保留中の選択状態を反映する
			if (pendingSelect) {
				// pendingSelect is set only by the confirm key in mainLoop. The window must be a
				// OptionMenuBase here, and the selection is applied after the fade-in.
				OptionMenuBase control = (OptionMenuBase)sweep;
				// Applies the confirm-key selection only after the fade-in, at the cursor index
				// captured in execute3.
				control.onEnter(cursorIndex);
				pendingSelect = false;
			}

			// 非同期で更新を開始する
			sweep.start(CoRoutineManager.DEFAULT);
			resetCancel();
			// Counts frames modulo 3, so refresh runs on frames 0, 3, 6 and so on while the window
			// handles input every frame.
			int i = 0;
			while (canRun() && sweep.isStarted()) {
				yieldNow();

				// 設定リストの入力を処理
				sweep.inputHandler.dispatch();

				// 以下、3フレームに1回の処理
				if (i == 0) {
					// 表示状態のリフレッシュ
					refresh();
				}

				// 3フレームに1回処理のカウント
				i++;
				i %= 3;

				// 終了判定
				boolean ended = false;
				// Any of three inputs closes the window: a cancel request, a touch in the
				// inclusive box x 582–636, y 58–111, or button code 2 newly held.
				ended |= isCancelRequested();

				// 閉じるボタンのタッチ
				TouchPoint pt = AppState.inputManager.getState().point;
				if (pt.touched) {
					int x = (int)pt.x;
					int y = (int)pt.y;
					if ((582 <= x && x <= 636) && (58 <= y && y <= 111)) {
						ended = true;
					}
				}

				// スクリーンのキャンセル
				FrameScheduler scheduler = AppState.frameScheduler;
				if (scheduler.isNewlyHeld(2)) {
					ended = true;
				}

				if (ended)
					break;
			}

			// 必要であれば設定を破棄
			if (sweep.isStarted()) {
				// The loop can exit by break while the window still runs, so it is stopped and
				// awaited before fading out.
				sweep.stop();
				while (sweep.isStarted()) {
					// 待ち
					yieldNow();
				}
			}

			// フェードアウトを行う
			for (int j = 0; canRun() && j <= fadeOut; ++j) {
				yieldNow();

				// Mirrors the fade-in: j 0 gives 255 and j == fadeOut gives 0.
				int alpha = 255 - (255 * j / fadeOut);
				getSprite().setAlpha(alpha);
				sweep.setValue(alpha);
			}
			sweep.release();

		} finally {
			// Always runs, so resources are freed, the display refreshed and activeView cleared
			// whether the window ends normally, returns early or throws.
			sweep.releaseResources();

			refresh();
			this.activeView = null;
			setBusy(false);

			removeItem(this);
		}


		// False tells execute3 to leave its main loop.
		return canRun();
	}

	/**
	 * @see PageTask#waitForStop()
	 */
	@Override
	protected boolean waitForStop() {
		// Subclasses call this first and build their own sprites only after it returns true.
		resetFocusState();
		return true;
	}

	/**
	 * @see PageTask#unload()
	 */
	@Override
	protected boolean unload(){
		// Releases the focus sprites built by reload; the array is rebuilt on the next reload.
		for(int i = 0;i < sprites.length;i++){
			sprites[i].release();
			sprites[i] = null;
		}
		sprites = null;
		return false;
	}

	/**
	 * メイン処理
	 */
	@Override
	protected final void execute3() {
		// Each pass yields one frame, then reads touch and pad input, updates focus and the blink,
		// and finally opens any chosen window.
		setBusy(false);
		while (canRun()) {
			yieldNow();

			// キャンセル要求
			if(AppState.inputManager.getState().pressed){
				// Any press drops focus mode; the touch test below still runs in the same frame.
				resetFocusState();
			}
			// 設定リスト選択
			SettingWindow target = null;
			TouchPoint pt = AppState.inputManager.getState().point;
			if (pt.touched) {
				int x = (int) pt.x;
				int y = (int) pt.y;
				// Scans under the hitAreas lock so the size and entries read stay consistent with
				// other code that locks the list.
				synchronized (hitAreas) {
					int sz = hitAreas.size();
					for (int i = 0; i < sz; i++) {
						HitArea area = (HitArea) hitAreas.get(i);
						// Bounds are inclusive and the first match wins; an area at x 43 with
						// width 50 accepts x 43 to 93.
						if (x >= area.x &&
								x <= area.x + area.width &&
								y >= area.y &&
								y <= area.y + area.height) {
							target = area.list;
							break;
						}
					}
				}
			}
			// パッド入力処理
			FrameScheduler scheduler = AppState.frameScheduler;
			if (scheduler != null) {
				// フォーカス表示を更新するかどうか
				boolean dropDown = false;
				// 上下キーでタブと項目のフォーカスを切り替える
				if (opened) {
					// Button 256 moves focus up to the tab and hides the item frame; button 512
					// moves it back down to item 0.
					if (scheduler.isNewlyHeld(256)) {
						focusOnTab = true;
						cursorIndex = -1;
						dropDown = true;
						clearFocusSprites();
					}
					if (scheduler.isNewlyHeld(512) && focusOnTab) {
						cursorIndex = 0;
						dropDown = true;
						focusOnTab = false;
					}
				}
				// フォーカスタブ or フォーカスリスト
				if (opened && !focusOnTab) {
					if (scheduler.isNewlyHeld(128)) {
						// Wraps forward: with 6 hit areas, cursor 5 becomes 0.
						cursorIndex = (cursorIndex + 1) % (hitAreas.size());
						dropDown = true;
					}
					if (scheduler.isNewlyHeld(64)) {
						cursorIndex = (cursorIndex - 1) % (hitAreas.size());
						// Stepping back from 0 gives -1, which is mapped to the last index.
						if (cursorIndex == -1) cursorIndex = (hitAreas.size() - 1);
						dropDown = true;
					}
					if (scheduler.isNewlyHeld(1)) {
						synchronized (hitAreas) {
							// Confirm opens the focused window and sets pendingSelect so
							// runTransition calls onEnter for this index after fading in.
							target = ((HitArea) hitAreas.get(cursorIndex)).list;
							pendingSelect = true;
						}
					}
				}
				if (focusOnTab && opened) {
					if (scheduler.isNewlyHeld(1)) {
						// Confirm on the tab enters the item list at index 0.
						focusOnTab = false;
						cursorIndex = 0;
						dropDown = true;
					}
				}
				// フォーカス表示の更新
				if (dropDown) {
					// The subclass's getContentHeight repositions and enables the focus sprite for
					// the new cursor.
					refresh();
					getContentHeight();
				}



				// パッド入力でフォーカスを有効にする
				if (scheduler.isChanged() && ConfigScreenTask.optionFocused &&
					!ConfigScreenTask.subFocused) {
					if (!opened) {
						opened = true;
						focusOnTab = true;
						cursorIndex = -1;
						clearFocusSprites();
					}
					getContentHeight();
				}
				// フォーカスの点滅
				if (opened && !focusOnTab) {
					// When a ramp ends, a new 400-long one starts: from 0 to 255 if the last one
					// started at 255, otherwise from 255 down to 0.
					if (fader.isDone()) {
						if (fader.fromValue() == 0xff) {
							fader.start(0, 255, 400);
						} else {
							fader.start(0xff, 0, 400);
						}
					} else {
						fader.tick();
						for (int i = 0 ; i < sprites.length ; i++) {
							if(sprites[i]!=null) {
								// Scaled by 0.7, so a ramp peak of 255 gives alpha 178.
								sprites[i].setAlpha((int)(fader.currentValue() * alphaScale));
							}
						}
					}
				}
			}

			// ウィンドウが選択されたときの処理
			if (target != null) {
				// A window that ends with the task no longer runnable also ends this loop.
				if (!runTransition(target))
					break;
			}
		}
	}

	/**
	 * フォーカス位置に合わせてフォーカス表示を更新する
	 */
	protected abstract void getContentHeight();


	/**
	 * @see PageTask#reload()
	 * タスクページの状態とフォーカス表示を初期化します。
	 * @return ベースクラスの処理結果を返します。
	 */
	@Override
	public final boolean reload() {
		// Leaves focus mode without hiding sprites first; they are rebuilt hidden below.
		opened = false;
		focusOnTab = false;
		cursorIndex = -1;

		// 描画用スプライトを作成
		if (sprites == null) {
			// Four slots, one per FocusTarget, each clipped from the matching focusRects row.
			sprites = new Sprite[4];
		}
		for (int i = 0; i < sprites.length; ++i) {
			// Without a texture the slots are not filled, so on a first call they stay null.
			if (texture != null) {
				sprites[i] = new Sprite();
				// The focus frames use the frame one before getFlags() on the shared texture.
				sprites[i].setTexture(texture, getFlags() - 1);
				sprites[i].setClip(focusRects[i][0], focusRects[i][1], focusRects[i][2], focusRects[i][3]);
				sprites[i].setAlpha(0);
				sprites[i].setEnabled(false);
			}
		}
		clearFocusSprites();

		refresh();

		// スクローラーを初期化
		fader.start(0,0,0);
		// ベースクラスを実行
		return super.reload();
	}

	/**
	 * フォーカススプライトを非表示にする
	 */
	protected final void clearFocusSprites() {
		// Null-safe in both the array and its entries, so it can run before reload or after
		// unload.
		if(sprites != null) {
			for (int i = 0; i < sprites.length; ++i) {
				if (sprites[i] != null)
					sprites[i].setEnabled(false);
			}
		}

	}
}
