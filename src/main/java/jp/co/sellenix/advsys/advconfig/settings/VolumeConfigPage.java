/*
 * Shows a volume config page whose items depend on an AudioScope: the constructor fills adapters
 * with ValueSlot objects for voice, BGM, SE and system volume; resetState adds hit areas and
 * starts the frame texture load; waitForStop builds the frame and bar sprites once it has loaded;
 * each waitForTurn resizes the bars from the adapter values and applies the volumes. unload
 * releases them so the next load rebuilds.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SystemSettings;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * 音量コンフィグページ
 */
public final class VolumeConfigPage extends TaskPageKeyFocusBase {
	/**
	 * コンストラクタ
	 * @param parent 親スクリーンタスク
	 * @param scope 音量コンフィグの範囲
	 * @param texture テクスチャ
	 * @param backSprite スプライト
	 */
    public VolumeConfigPage(ScreenBase parent, AudioScope scope, Texture texture, Sprite backSprite) {
        super(parent, texture, backSprite);
        overrideMode = false;

		// Field initializers run before this body, so the adapters exist here; slot 0 holds voice
		// unless the parent ConfigScreenTask reports isChanged, when the fixed-zero slot replaces
		// it.
		ValueSlot cancelTarget = fourthVolume;
		if (parent != null && parent instanceof ConfigScreenTask) {
			if (((ConfigScreenTask)parent).isChanged()) {
				cancelTarget = noVolume;
				// 範囲がボリューム全体もしくはボイス・BGM・SEの場合にのみ有効にする
				if (scope == AudioScope.ALL || scope == AudioScope.VOICE_BGM_SE) {
					overrideMode = true;
				} else {
					overrideMode = false;
				}
			}
		}

		// 音量コンフィグの範囲から必要なアイテムを割り出す
		switch (scope) {
		case ALL:	// ボイス・BGM・SE・システム音
			itemCount = 4;
			adapters[0] = cancelTarget;
			adapters[1] = secondVolume;
			adapters[2] = thirdVolume;
			adapters[3] = firstVolume;
			break;
		case VOICE_BGM_SE:	// ボイス・BGM・SE
			itemCount = 3;
			adapters[0] = cancelTarget;
			adapters[1] = secondVolume;
			adapters[2] = thirdVolume;
			break;
		case BGM_SE:	// BGM・SE
			itemCount = 2;
			adapters[0] = secondVolume;
			adapters[1] = thirdVolume;
			break;
		case BGM_SE_SYS:	// BGM・SE・システム音
			itemCount = 3;
			adapters[0] = secondVolume;
			adapters[1] = thirdVolume;
			adapters[2] = firstVolume;
			break;
		// An unknown scope leaves itemCount at 0 and all adapters null, so no hit areas or bars
		// are built; the error is logged only in debug mode.
		default:
			if (AppState.debugMode) {
				Logger.error("ボリュームのタイプが未知");
			}
			break;
		}

	}

	@Override
	protected final void onStateChanged(int alpha) {
		if (frameSprite != null) {
			frameSprite.setAlpha(alpha);
		}
		if (itemSprites != null) {
			final int count = itemSprites.length;
			for (int i = 0; i < count; i++) {
				if (itemSprites[i] != null) {
					itemSprites[i].setAlpha(alpha);
				}
			}
		}
    	super.onStateChanged(alpha);
	}

	private int	itemCount = 0;
	/**
	 * Sized for the largest scope; entries past itemCount stay null.
	 */
	private ValueSlot[] adapters = new ValueSlot[4];
	private ValueSlot firstVolume = new FirstVolumeAdapter(this);
	private ValueSlot secondVolume = new SecondVolumeAdapter(this);
	private ValueSlot thirdVolume = new ThirdVolumeAdapter(this);
	private ValueSlot fourthVolume = new FourthVolumeAdapter(this);
	private ValueSlot noVolume = new NoVolumeAdapter(this);
	private Texture texture2 = null;
	private Sprite frameSprite = null;
	private Sprite[] itemSprites = null;
	private boolean overrideMode = false;
	
	@Override
	protected final boolean resetState() {
		// ボリューム枠のコンポーネントを生成
		final VolumeWindow configItem = new VolumeWindow(this, itemCount, adapters, getTexture());
		// True only when the parent reported a change and the scope includes voice.
		configItem.testSoundEnabled = overrideMode;
		
		final int[] hitX = { 43, 101, 159, 217 };
		final int hitWidth = 47;
		int winIndex = 0;
		// One hit area per item at a 58-pixel step, capped at four.
		while (winIndex < itemCount) {
			if (winIndex >= hitX.length) {
				break;
			}
			addHitArea(configItem, hitX[winIndex], hitWidth);
			winIndex++;
		}
		texture2 = new Texture();
		// waitForStop polls isLoaded before using this texture.
		return texture2.loadFile("sys/cg/config/tex_main_vol.png");
	}

	SystemSettings settings = SaveData.getInstance().settings;

    @Override
	protected final boolean waitForStop() {
    	if (!super.waitForStop()) {
    		return false;
    	}
    	// frameSprite marks the sprites as built; texture2 comes from resetState, which must run
    	// first.
    	if (frameSprite != null) {
    		// 既に初期化されている
    		return true;
    	}
    	if (!texture2.isLoaded()) {
    		// まだ読み込みが完了していない
    		return false;
    	}
		// スプライトの生成
    	final int flags = getFlags();
    	final int anchor = getAnchorY();
    	frameSprite = new Sprite();
    	frameSprite.setTexture(texture2, flags);
    	frameSprite.setClip(0, 0, 714, 358);
    	frameSprite.setPosition(43, 32);
    	frameSprite.setAlpha(0);
    	frameSprite.setEnabled(true);
    	// 調整バースプライトの生成（テクスチャは設定項目と共通）
    	if (itemCount > 0) {
    		itemSprites = new Sprite[itemCount];
    		final Texture texture = getTexture();
    		for (int i = 0; i < itemSprites.length; i++) {
    			final Sprite sprite = itemSprites[i] = new Sprite();
    			// Bars share the item texture and start transparent until onStateChanged raises
    			// their alpha.
    			sprite.setTexture(texture, anchor);
    			sprite.setAlpha(0);
    			sprite.setEnabled(true);
    		}
    	}
    	return true;
    }

    /**
     * 調整バーの表示を更新する
     */
	@Override
	protected final void waitForTurn() {
		fixConfigItemSprite();
	}
	
	/**
	 * 調整バーの修正
	 */
	private void fixConfigItemSprite() {
		if (itemSprites != null) {
			for (int i = 0; i < itemSprites.length; i++) {
				// One missing sprite aborts the whole update, including applyVolume.
				if (itemSprites[i] == null) {
					Logger.error("TaskPageText::fixConfigItemSprite() スプライトが初期化されていません");
					return;
				}
			}
			final int adjBarMaxWidth = 246;		// 調整バーの最大幅
			final int adjBarMaxHeight = 16;		// 調整バーの高さ
			final int[] bar_ys = { 58, 116, 174, 232 };
			for (int i = 0; i < itemSprites.length && adapters[i] != null && itemSprites[i] != null; i++) {
				final Sprite sprite = itemSprites[i];
				final int level = adapters[i].getValue();
				// Scales the 0 to 255 level to at most 246 pixels: 255 gives 246, and 128 gives
				// 128 * 246 / 255 = 123.
				final int bar_w = level * adjBarMaxWidth / 255;
				sprite.setPosition(495, bar_ys[i]);
				sprite.setClip(1, 1, bar_w, adjBarMaxHeight);
			}
			// Runs on each turn once the bars exist, so values written through the adapters reach
			// applyVolume without a separate call.
			VolumeConfigPage.this.settings.applyVolume();
		}
	}
	
	@Override
	protected final boolean unload() {
		if (frameSprite != null) {
			frameSprite.release();
		}
		frameSprite = null;
		if (itemSprites != null) {
			final int count = itemSprites.length;
			for (int i = 0; i < count; i++) {
				if (itemSprites[i] != null) {
					itemSprites[i].release();
				}
				itemSprites[i] = null;
			}
			itemSprites = null;
		}
		if (texture2 != null) {
			texture2.waitAndRelease();
		}
		// Nulling all references makes waitForStop rebuild after the next resetState and lets a
		// repeated unload skip the releases.
		texture2 = null;
		return super.unload();
	}

	@Override
	protected final void getContentHeight() {
		// Focus follows cursorIndex only while the page is open and not focused on the tab row; a
		// negative index leaves it where it is.
		if (!focusOnTab && opened) {
			if (cursorIndex >= 0) {
				clearFocusSprites();
				setFocusPos(2, itemXs[cursorIndex], itemYs[cursorIndex]);
				setFocusTarget(FocusTarget.FORCUS_ITEM);
			}
		}
	}
}
