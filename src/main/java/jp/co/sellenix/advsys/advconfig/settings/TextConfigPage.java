/*
 * Builds the text options page. resetState registers six setting windows as hit areas, each bound
 * to value adapters that read and write the shared settings; the sixth window depends on the
 * TextScope mode. It also starts loading the text and bar textures. waitForStop builds the panel
 * and six item sprites once the text texture is loaded. waitForTurn clips, sizes or tints each
 * item sprite from the current settings, and unload releases the sprites before both textures.
 * getContentHeight places focus sprite 2 at itemXs/itemYs[cursorIndex].
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SystemSettings;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * 「会話」を表すタスクページクラス
 *
 *
 */
public final class TextConfigPage extends TaskPageKeyFocusBase {

// フィールド

	/** 既読スキップモード */
	ValueSlot skipControl = new SkipControl(this);

	/** テキストサイズ */
	ValueSlot textSizeControl = new TextSizeControl(this);

	/** フォント */
	ValueSlot alignControl = new AlignControl(this);

	/** 色変更アダプタ */
	ValueSlot colorControl = new ColorControl(this);

	/** テキストカラー */
	ValueSlot textColorControl = new TextColorControl(this);

	/** 背景色変更アダプタ */
	ValueSlot[] winColorControls = new ValueSlot[] {
			new WinAlphaControl(this),
			new TextAlphaControl(this),
			new FirstLevelAdapter(this),
			new SecondLevelAdapter(this)
	};

	/** テキストテクスチャ **/
	private Texture textTexture = null;

	/** テキストテクスチャのスプライト **/
	private Sprite textPanel = null;

	/** 設定項目のスプライト */
	private Sprite[] textSprites = null;

	/** バーテクスチャ **/
	private Texture barTexture = null;

	/** バーテクスチャのスプライト **/
	private Sprite barSprite = null;

	/** システム設定データのショートハンド */
	SystemSettings sysConfig = SaveData.getInstance().settings;

	/** テキスト設定内容を表す列挙子 */
	private TextScope mode = TextScope.ALL;

// コンストラクタ

	/**
	 * コンストラクタ
	 * @param owner 呼び出し元のScreenBase
	 * @param mode テキスト情報の内容
	 */
	public TextConfigPage(ScreenBase owner,TextScope mode, Texture tex, Sprite panel) {
		super(owner, tex, panel);
		// Decides both which window the sixth hit area uses and how waitForTurn shows the text
		// colour.
		this.mode = mode;
	}

// TaskPageTextの制御メソッド

	/**
	 * @see PageTask#onStateChanged(int)
	 * 状態が変更された際に、アルファ値を反映します。
	 */
	@Override
	protected final void onStateChanged(int newState) {
		// パネルのアルファ値をここで設定する
		if (textPanel != null) {
			textPanel.setAlpha(newState);
		}

		// 設定項目のアルファ値をここで設定する
		if (textSprites != null) {
			int sz = textSprites.length;
			for (int i = 0; i < sz; ++i) {
				if (textSprites[i] != null) {
					textSprites[i].setAlpha(newState);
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
		// Registration order sets cursor indices 0–5, the same indices getContentHeight uses into
		// itemXs and itemYs.
		addHitArea(new TwoChoiceWindow(this, "sys/cg/config/tex_win_skip.png", skipControl), 43, 47);
		addHitArea(new TextSpeedWindow(this,getTexture()),101, 47);
		addHitArea(new TwoChoiceWindow(this,"sys/cg/config/tex_win_textsize.png",textSizeControl), 159, 47);
		addHitArea(new FontSelectWindow(this, alignControl), 217, 47);
		addHitArea(new BarSelectMenu(this,"sys/cg/config/tex_win_wincolor.png",winColorControls,getTexture()),275, 47);
		// テキスト色
		if (mode == TextScope.ALL) {
			// ALL offers four choices through colorControl. Other modes offer two through
			// textColorControl, which also clears windowHidden.
			addHitArea(new FourSelectMenu(this,"sys/cg/config/tex_win_textcolor.png",colorControl), 333, 47);
		} else {
			addHitArea(new TwoChoiceWindow(this,"sys/cg/config/tex_win_textcolor.png",textColorControl), 333, 47);
		}

		// テクスチャの読み込み
		textTexture = new Texture();
		// The bar texture is only loaded after the text texture load starts; false is returned if
		// either fails.
		if (textTexture.loadFile("sys/cg/config/tex_main_text.png")) {
			barTexture = new Texture();
			if (barTexture.loadFile("sys/cg/config/tex_bar.png"))
				return true;
		}

		return false;
	}

	/**
	 * リソースの読み込み完了待ち
	 */
	@Override
	protected final boolean waitForStop() {
		// タスクの処理を優先
		if (super.waitForStop()) {
			// 背景パネルスプライトの作成
			if (textPanel != null) {
				// The sprites already exist, so a repeated call reports ready without rebuilding
				// them.
				return true;
			}
			if (textTexture.isLoaded()) {
				int id = getFlags();
				int type = getAnchorY();
				textPanel = new Sprite();
				textPanel.setTexture(textTexture,id);
				textPanel.setClip(0,0,714,358);
				textPanel.setPosition(43,32);
				textPanel.setAlpha(0);
				textPanel.setEnabled(true);

				// アイコンスプライトの作成
				Texture[] texs = new Texture[] { textTexture,getTexture(),textTexture,textTexture,textTexture ,textTexture};
				textSprites = new Sprite[texs.length];
				for (int i = 0 ; i < textSprites.length ; ++i)
				{
					textSprites[i] = new Sprite();
					textSprites[i].setTexture(texs[i],type);
					textSprites[i].setAlpha(0);
					textSprites[i].setEnabled(true);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * 設定項目スプライトの更新
	 */
	@Override
	protected final void waitForTurn() {
		// 設定項目数変更
		if (textSprites != null) {
			for (int i = 0 ; i < textSprites.length ; ++i) {
				if (textSprites[i] == null) {
					// If any item sprite is missing, none are clipped, so a partial array never
					// shows half-updated items.
					Logger.error("TaskPageText::fixConfigItemSprite() \u30b9\u30d7\u30e9\u30a4\u30c8\u304c\u521d\u671f\u5316\u3055\u308c\u3066\u307e\u305b\u3093");
					return;
				}
			}

			//設定スプライトの切り取り処理
			// 既読スキップ
			Sprite read = textSprites[0];
			read.setPosition(496,52);
			if (sysConfig.displayMode == 0) {
				read.setClip(1,360,113,29);
			} else {
				read.setClip(117,360,83,29);
			}
			// 文字速度
			Sprite txspd = textSprites[1];
			txspd.setPosition(495,116);
			// Width shrinks as speedDelay grows: 0 gives the full 246 and 25 gives 75*246/100 =
			// 184.
			txspd.setClip(1,1,(100 - sysConfig.speedDelay) * 246 / 100,16);
			// 文字サイズ
			Sprite txsiz = textSprites[2];
			txsiz.setPosition(496,168);
			// textSpeedLevel 0 shows the 30-wide strip; any other value shows the 57-wide one.
			if (sysConfig.textSpeedLevel == 0) {
				txsiz.setClip(263,360,30,29);
			} else {
				txsiz.setClip(203,360,57,29);
			}
			// フォント
			Sprite font = textSprites[3];
			font.setPosition(496,226);
			// Any fontIndex other than 0, 1 or 2 falls through to the last strip, the same as
			// index 3.
			if (sysConfig.fontIndex == 0) {
				font.setClip(203,360,57,29);
			} else if (sysConfig.fontIndex == 1) {
				font.setClip(356,360,164,29);
			}else if (sysConfig.fontIndex == 2) {
				font.setClip(523,360,110,29);
			} else {
				font.setClip(1,392,160,29);
			}
			// ウィンドウ色
			Sprite tutor = textSprites[4];
			tutor.setPosition(496,283);
			tutor.setClip(475,392,242,30);
			// Tints the window-colour bar with reserved and optionFlags, the values
			// WinAlphaControl and TextAlphaControl write, plus optionMode.
			tutor.setColor(sysConfig.reserved,sysConfig.optionFlags,sysConfig.optionMode);
			// テキスト色
			Sprite auto = textSprites[5];
			auto.setPosition(497,342);
			// ALL shows four states, following the same flag combinations ColorControl decodes;
			// other modes show only fullScreen.
			if (mode == TextScope.ALL) {
				if (sysConfig.fullScreen && sysConfig.windowHidden) {
					auto.setClip(117,360,83,29);
				} else {
					if (sysConfig.fullScreen) {
						auto.setClip(164,392,165,29);
					} else {
						if (sysConfig.windowHidden) {
							auto.setClip(332,392,141,29);
						} else {
							auto.setClip(636,360,55,29);
						}
					}
				}
			} else {
				if (sysConfig.fullScreen) {
					auto.setClip(164,392,165,29);
				} else {
					auto.setClip(636,360,55,29);
				}
			}
		}
	}


	/**
	 * リソースの解放
	 */
	@Override
	protected final boolean unload() {
		// テクスチャスプライトの解放
		if (textPanel != null) {
			// Sprites are released before their textures, and every reference is nulled so a later
			// waitForStop rebuilds them.
			textPanel.release();
		}
		textPanel = null;

		if (textSprites != null) {
			int sz = textSprites.length;
			for (int i = 0; i < sz; ++i) {
				if (textSprites[i] != null) {
					textSprites[i].release();
				}

				textSprites[i] = null;
			}
			textSprites = null;
		}

		// テクスチャの解放
		if (textTexture != null) {
			// Waits for any pending load before freeing each texture.
			textTexture.waitAndRelease();
		}
		textTexture = null;

		if (barTexture != null) {
			barTexture.waitAndRelease();
		}
		barTexture = null;

		// 親クラスの処理を実行
		return super.unload();
	}

	/**
	 * フォーカス位置に合わせてフォーカス表示を更新する
	 */
	@Override
	protected final void getContentHeight() {
		//オプション設定フォーカスしてない　＆　フォーカス選択されてる　＆　フォーカスインデックスが０以上の場合
		if (!focusOnTab) {
			// Unlike SysConfigPage, indices map directly: cursor 2 places the frame at (486, 157).
			if ((opened == true) && (cursorIndex >= 0)) {
				clearFocusSprites();
				setFocusPos(2,itemXs[cursorIndex],itemYs[cursorIndex]);
				setFocusTarget(FocusTarget.FORCUS_ITEM);
			}
		}
	}
}
