/*
 * Builds the system options page. resetState registers a TwoSelectMenu bound to modeControl and,
 * only when vibration is enabled, a TwoItemDialogTask bound to vibControl; it then starts loading
 * the main texture. Once that texture is loaded, waitForStop builds a panel sprite and three item
 * sprites from it. waitForTurn then clips those sprites to show optionValue and autoMode, and
 * unload releases the sprites before the texture. onStateChanged passes the state value to every
 * sprite as alpha. getContentHeight places the focus frame from the cursor index kept by the base
 * class.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SystemSettings;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * 「システム」を表すタスクページクラス
 *
 */
public final class SysConfigPage extends TaskPageKeyFocusBase {
// フィールド

	/** ドラッグモード */
	ValueSlot modeControl = new SysModeControl(this);

	/** バイブ設定 */
	ValueSlot vibControl = new VibControl(this);

	/** メインテクスチャ **/
	private Texture mainTexture = null;

	/** メインテクスチャのスプライト **/
	private Sprite panelSprite = null;

	/** 設定項目のスプライト */
	private Sprite[] itemSprites = null;

	/** バイブが有効かどうかの制御フラグ */
	private boolean vibEnabled = true;

	/** システム設定データのショートハンド */
	SystemSettings sysConfig = SaveData.getInstance().settings;

// コンストラクタ

	/**
	 * コンストラクタ
	 * @param owner 呼び出し元のScreenBase
	 */
	public SysConfigPage(ScreenBase owner, Texture tex, Sprite panel) {
		super(owner, tex, panel);

		// バイブ設定の有効状態を取得
		if (owner != null && owner instanceof ConfigScreenTask) {
			// Read once here, so the vibration item is added in resetState and its sprite is
			// enabled in waitForStop only when the owning ConfigScreenTask allowed it at
			// construction.
			vibEnabled = ((ConfigScreenTask)owner).enabled;
		}
	}

// TaskPageTextの制御メソッド

	/**
	 * @see PageTask#onStateChanged(int)
	 * 状態が変更された際に、アルファ値を反映します。
	 */
	@Override
	protected final void onStateChanged(int newState) {
		// パネルのアルファ値をここで設定する
		if (panelSprite != null) {
			panelSprite.setAlpha(newState);
		}

		// 設定項目のアルファ値をここで設定する
		if (itemSprites != null) {
			int sz = itemSprites.length;
			for (int i = 0; i < sz; ++i) {
				if (itemSprites[i] != null) {
					itemSprites[i].setAlpha(newState);
				}
			}
		}
		// 親クラスの処理を実行
		super.onStateChanged(newState);
	}

	/**
	 * リソースの読み込み開始
	 */
	@Override
	protected final boolean resetState() {
		// Registration order sets the cursor index: the drag window is index 0 and the vibration
		// window, when present, is index 1.
		addHitArea(new TwoSelectMenu(this, "sys/cg/config/tex_win_drag.png", modeControl),43, 105);
		if (vibEnabled) {
			addHitArea(new TwoItemDialogTask(this, "sys/cg/config/tex_win_vib.png", vibControl), 159, 47);
		}

		// テクスチャの読み込み
		mainTexture = new Texture();
		// Returns whether loading could start; waitForStop then polls isLoaded before it uses the
		// texture.
		return mainTexture.loadFile("sys/cg/config/tex_main_sys.png");
	}

	/**
	 * リソースの読み込み完了待ち
	 */
	@Override
	protected final boolean waitForStop() {
		// タスクの処理を優先
		if (super.waitForStop()) {
			// 背景パネルスプライトの作成
			if (panelSprite != null) {
				// The sprites already exist, so a repeated call reports ready without rebuilding
				// them.
				return true;
			}
			if (mainTexture.isLoaded()) {
				// The panel takes frame getFlags() and the item sprites take getAnchorY(), all
				// from the one main texture.
				int id = getFlags();
				int type = getAnchorY();
				panelSprite = new Sprite();
				panelSprite.setTexture(mainTexture,id);
				panelSprite.setClip(0,0,714,358);
				panelSprite.setPosition(43,32);
				panelSprite.setAlpha(0);
				panelSprite.setEnabled(true);

				// アイコンスプライトの作成
				boolean[] enabledSet = new boolean[] {true, true, vibEnabled};
				Texture[] texs = new Texture[] { mainTexture,mainTexture,mainTexture};
				itemSprites = new Sprite[texs.length];
				for (int i = 0 ; i < itemSprites.length ; ++i)
				{
					itemSprites[i] = new Sprite();
					itemSprites[i].setTexture(texs[i],type);
					itemSprites[i].setAlpha(0);
					// The third sprite shows the vibration setting, so it is only enabled when
					// vibEnabled is true.
					itemSprites[i].setEnabled(enabledSet[i]);
				}
				return true;
			}
		}
		// False while the texture is still loading or the base step is not ready, so the caller
		// calls again.
		return false;
	}

	/**
	 * 設定項目スプライトの更新
	 */
	@Override
	protected final void waitForTurn() {
		// 設定項目数変更
		if (itemSprites != null) {
			for (int i = 0 ; i < itemSprites.length ; ++i) {
				// If any item sprite is missing, none are clipped, so a partial array never shows
				// half-updated items.
				if (itemSprites[i] == null) {
					Logger.error("TaskPageText::fixConfigItemSprite() \u30b9\u30d7\u30e9\u30a4\u30c8\u304c\u521d\u671f\u5316\u3055\u308c\u3066\u307e\u305b\u3093");
					return;
				}
			}

			//設定スプライトの切り取り処理
			// ドラッグ
			Sprite drag = itemSprites[0];
			drag.setPosition(496,52);
			// Both drag sprites follow optionValue: 0 picks the left strip at x 1 and x 515, and
			// any other value picks x 172 and x 343.
			if (sysConfig.optionValue == 0) {
				drag.setClip(1,360,168,29);
			} else {
				drag.setClip(172,360,168,29);
			}
			// ドラッグ（2段目）
			Sprite icons = itemSprites[1];
			icons.setPosition(496,110);
			if (sysConfig.optionValue == 0) {
				icons.setClip(515,360,168,29);
			} else {
				icons.setClip(343,360,168,29);
			}
			// バイブ
			Sprite auto = itemSprites[2];
			auto.setPosition(497,168);
			// autoMode true shows the strip at x 1; false shows x 60.
			if (sysConfig.autoMode) {
				auto.setClip(1,392,56,29);
			} else {
				auto.setClip(60,392,56,29);
			}
		}
	}

	/**
	 * リソースの解放
	 */
	@Override
	protected final boolean unload() {
		// テクスチャスプライトの解放
		if (panelSprite != null) {
			// Sprites are released before the texture they draw from, and each reference is nulled
			// so a later waitForStop rebuilds them.
			panelSprite.release();
		}
		panelSprite = null;
		if (itemSprites != null) {
			int sz = itemSprites.length;
			for (int i = 0; i < sz; ++i) {
				if (itemSprites[i] != null) {
					itemSprites[i].release();
				}

				itemSprites[i] = null;
			}
			itemSprites = null;
		}
		// テクスチャの解放
		if (mainTexture != null) {
			// Waits for any pending load before freeing the texture.
			mainTexture.waitAndRelease();
		}

		mainTexture = null;

		// 親クラスの処理を実行
		return super.unload();
	}

	/**
	 * フォーカス位置に合わせてフォーカス表示を更新する
	 */
	@Override
	protected final void getContentHeight() {
		// Cursor 0 is the drag window and uses drag focus sprite 3 at (dragX, dragY). Higher
		// indices use item sprite 2 at itemXs/itemYs[cursorIndex + 1]; for example, cursor 1 gives
		// (486, 157).
		if (!focusOnTab) {
			if (cursorIndex == 0) {
				clearFocusSprites();
				setFocusTarget(FocusTarget.FORCUS_DRACK);
				setFocusPos(3,dragX,dragY);
			} else {
				if ((opened == true) && (cursorIndex >= 0)) {
					clearFocusSprites();
					setFocusTarget(FocusTarget.FORCUS_ITEM);
					setFocusPos(2,itemXs[cursorIndex + 1],itemYs[cursorIndex + 1]);
				}
			}
		}
	}
}
