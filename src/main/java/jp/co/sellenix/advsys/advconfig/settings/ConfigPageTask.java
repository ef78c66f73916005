/*
 * Config page for the auto wait time and message speed settings. resetState registers one
 * WaitTimeWindow for two touch areas and starts loading the background texture. Once that texture
 * has loaded, waitForStop builds the header sprite and two slider sprites. waitForTurn sizes the
 * slider bars from SystemSettings, and unload releases everything. onStateChanged uses the new
 * state as the alpha of every sprite before calling the superclass, so the sprites stay invisible
 * until it is called.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SystemSettings;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * 設定画面処理
 *
 */
public final class ConfigPageTask extends TaskPageKeyFocusBase {
    /** 背景 */
    private Texture background = null;

    /** ヘッダーバー */
    private Sprite headerSprite = null;

    /** アイテムバー */
    private Sprite[] itemSprites = null;

    /** システム設定 */
    private SystemSettings settings = SaveData.getInstance().settings;

    /**
     * コンストラクタ
     * 
     * @param parent
     *            親画面
     * @param texture
     *            テクスチャ
     * @param sprite
     *            スプライト
     */
    public ConfigPageTask(ScreenBase parent, Texture texture, Sprite sprite) {
        super(parent, texture, sprite);
    }

    /**
     * The null checks let this run before waitForStop has built the sprites.
     */
    protected final void onStateChanged(int newState) {
        if (headerSprite != null) {
            headerSprite.setAlpha(newState);
        }

        if (itemSprites != null) {
            final int max = itemSprites.length;
            for (int i = 0; i < max; i++) {
                if (itemSprites[i] != null)
                    itemSprites[i].setAlpha(newState);
            }
        }

        super.onStateChanged(newState);
    }

    /**
     * Returns whether the background load could start; the hit areas are added again on each call.
     */
    protected final boolean resetState() {
        {
            // 同じウィンドウを2か所のヒットエリアに登録
            WaitTimeWindow t;

            t = new WaitTimeWindow(this, getTexture());
            addHitArea(t, 43, 47);
            addHitArea(t, 43, 101);
        }
        background = new Texture();
        return background.loadFile("sys/cg/config/tex_main_auto.png");
    }

    protected final boolean waitForStop() {
        // Builds nothing until the superclass reports ready; once headerSprite exists, later calls
        // return true at once.
        if (super.waitForStop()) {
            if (headerSprite != null) {
                return true;
            } else if (background.isLoaded()) {
                final int priority = getFlags();
                // The header uses the getFlags priority and the slider bars use the getAnchorY
                // priority.
                final int itemsPriority = getAnchorY();

                // 背景スプライト
                headerSprite = new Sprite();
                headerSprite.setTexture(background, priority);
                headerSprite.setClip(0, 0, 714, 358);
                headerSprite.setPosition(43, 32);
                headerSprite.setAlpha(0);
                headerSprite.setEnabled(true);

                {
                    // アイテムアイコン
                    Texture[] itemTextures = new Texture[] { getTexture(), getTexture() }; // テクスチャ配列

                    // Both bars draw from the same page texture; their clip widths are set later
                    // in waitForTurn.
                    itemSprites = new Sprite[itemTextures.length];

                    for (int i = 0; i < itemSprites.length; i++) {
                        itemSprites[i] = new Sprite();
                        itemSprites[i].setTexture(itemTextures[i], itemsPriority);
                        // Sprites start at alpha 0 so nothing shows before onStateChanged sets a
                        // value.
                        itemSprites[i].setAlpha(0);
                        itemSprites[i].setEnabled(true);
                    }
                }

                return true;
            }
        }
        return false;
    }

    protected final void waitForTurn() {
        if (itemSprites != null) {
            final int itemMax = itemSprites.length;

            for (int i = 0; i < itemMax; i++) {
                // One missing sprite stops all placement for this call, so neither bar is moved.
                if (itemSprites[i] == null) {
                    Logger.error("TaskPageText::fixConfigItemSprite() スプライトが初期化されてません");
                    return;
                }
            }

            final int valueStartX = 495;
            final int valueStartY = 58;
            final int sliderWidth = 246;
            final int sliderHeight = 16;

            // AUTO待ち時間
            {
                Sprite sprite = itemSprites[0];

                sprite.setPosition(valueStartX, valueStartY);
                // A value of 500 maps to the full 246 pixel width, and multiplying before dividing
                // keeps integer precision: autoWaitTime 250 gives 250*246/500 = 123.
                sprite.setClip(1, 1, settings.autoWaitTime * sliderWidth / 500,
                    sliderHeight);
            }

            // メッセージ速度
            {
                Sprite sprite = itemSprites[1];

                sprite.setPosition(valueStartX, valueStartY + 58);
                // Same scaling with 3000 as the full width: messageSpeedDelay 1500 gives
                // 1500*246/3000 = 123 pixels; this bar sits 58 pixels below the first.
                sprite.setClip(1, 1, settings.messageSpeedDelay * sliderWidth / 3000,
                    sliderHeight);
            }
        }
    }

    protected final boolean unload() {
        if (headerSprite != null) {
            headerSprite.release();
        }
        // Nulled even when already null, so the next waitForStop after a reload builds the sprites
        // again.
        headerSprite = null;

        if (itemSprites != null) {
            final int max = itemSprites.length;
            for (int i = 0; i < max; i++) {
                if (itemSprites[i] != null) {
                    itemSprites[i].release();
                }
                itemSprites[i] = null;
            }
            itemSprites = null;
        }

        if (background != null) {
            background.waitAndRelease();
        }
        background = null;

        // The superclass unload runs last, after this page's own resources are gone.
        return super.unload();
    }

    /**
     * Places the focus cursor on the current item when the tabs do not hold focus, the page is
     * opened and an item index is set; otherwise focus is left alone.
     */
    protected final void getContentHeight() {
        // タブにフォーカスがなく、かつ opened が立っていて、かつ フォーカスがある項目が存在しているならば、項目のフォーカス設定をする
        if (!focusOnTab && opened && (cursorIndex >= 0)) {
            // Earlier focus sprites are cleared before the cursor moves to itemXs and itemYs at
            // cursorIndex.
            clearFocusSprites();

            // カーソルの初期位置X・Y指定
            setFocusPos(2, itemXs[cursorIndex], itemYs[cursorIndex]);

            setFocusTarget(FocusTarget.FORCUS_ITEM);
        }
    }
}
