/*
 * Holds and draws one row of the save screen: number, title, text and date labels, a focus line, a
 * marker for the most recent slot, and a preview image that fades in. build() creates the
 * drawables, showSlot() fills them from SaveDataManager and starts loading the preview, and
 * update() is called each frame to turn the loaded texture into a sprite and run its fade.
 * layout() places every part relative to originX/originY. reset() clears content but keeps the
 * labels, while release() frees everything, so build() must run before showSlot() or layout(),
 * which use the labels without null checks.
 */
package jp.co.sellenix.advsys.backlog3;

import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.backup.SaveSlot;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.TextArea;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.util.DateStrings;
import jp.co.sellenix.androidlib.util.FullWidthDigits;

/**
 * セーブ画面に表示する1つのセーブスロットの情報を保持するクラス.
 */
final class SaveSlotView {
    /** セーブ画像のフェード時間 */
    private static final int FADE_DURATION = AppState.fpsToFrameCount(250);
    
    /** セーブスロット番号(0-) */
    private int slot;
    
    /** フォーカス位置 */
    private int focusIndex;
    
    /** 基準座標(X) */
    private int originX;
    
    /** 基準座標(Y) */
    private int originY;
    
    /**
     * Set to the design width by showSlot() and to 0 by reset(); here it is only read through
     * getTimestamp().
     */
    private int timestamp;
    
    /** スロット番号ラベル */
    TextArea numberLabel;
    
    /** タイトルラベル */
    TextArea titleLabel;
    
    /** テキストラベル */
    TextArea dateLabel;
    
    /** 日時ラベル */
    TextArea timeLabel;
    
    /** フォーカス枠 */
    Sprite cursor;
    
    /** 可視フラグ */
    private boolean visible;
    
    /** 有効データフラグ */
    private boolean hasData;
    
    /** セーブ画像のフェードカウンタ */
    private int fadeFrames;
    
    /** セーブ画像のテクスチャ */
    private Texture previewTexture;
    
    /** 最新スロットの目印 */
    private Sprite thumbnail;
    
    /** セーブ画像 */
    private Sprite preview;
    
    /**
     * コンストラクタ.
     */
    SaveSlotView() {
        // A slot of -1 means no slot is shown; every drawable stays null until build().
        slot = -1;
        focusIndex = -1;
        originX = 0;
        originY = 0;
        timestamp = 0;
        numberLabel = null;
        titleLabel = null;
        dateLabel = null;
        timeLabel = null;
        cursor = null;
        visible = false;
        hasData = false;
        fadeFrames = 0;
        previewTexture = null;
        thumbnail = null;
        preview = null;
    }
    
    /**
     * 一項目のアイテムの高さを取得する.
     * @return 高さ
     */
    public static int getItemHeight() {
    	// A constant 122, independent of instance state.
    	return 108 + 14;	
    }

    /**
     * リソースの解放.
     */
    public final void release() {
        // Each reference is nulled after release, so calling release() twice is harmless.
        if (numberLabel != null) {
            numberLabel.release();
        }
        numberLabel = null;
        
        if (titleLabel != null) {
            titleLabel.release();
        }
        titleLabel = null;
        
        if (dateLabel != null) {
            dateLabel.release();
        }
        dateLabel = null;
        
        if (timeLabel != null) {
            timeLabel.release();
        }
        timeLabel = null;
        
        if (cursor != null) {
            cursor.release();
        }
        cursor = null;
        
        if (thumbnail != null) {
            thumbnail.release();
        }
        thumbnail = null;
        
        if (preview != null) {
            preview.release();
        }
        preview = null;
        
        // update() polls isLoaded(), so the texture may still be loading; waitAndRelease handles
        // that case. The preview sprite that uses it is released just above.
        if (previewTexture != null) {
            previewTexture.waitAndRelease();
        }
        previewTexture = null;
    }
    
    /**
     * フォーカス位置を設定する.
     * @param index フォーカス位置
     */
    public final void setFocusIndex(final int index) {
        focusIndex = index;
    }
    
    /**
     * レイアウトの更新.
     * @param x 基準座標(X)
     * @param y 基準座標(Y)
     */
    public final void layout(final int x, final int y) {
        originX = x;
        originY = y;
        numberLabel.setPosition(originX + 17, originY + 11);
        titleLabel.setPosition(originX + 126, originY + 45 - 8);
        dateLabel.setPosition(originX + 126, originY + 84 - 5);
        timeLabel.setPosition(originX + 493, originY + 11);
        
        if (thumbnail != null) {
            // The marker shows only for a slot that holds data and is SaveDataManager's latest
            // slot. Any other slot moves it to x = Integer.MAX_VALUE, the same way reset() hides
            // it.
            if (hasData
                && (slot >= 0)
                && (slot == SaveDataManager.latestSlot())
            ) {
                thumbnail.setPosition(originX + 126, originY + 9);
            } else {
                thumbnail.setPosition(Integer.MAX_VALUE, 0);
            }
        }
        
        if (preview != null) {
            preview.setPosition(originX + 11, originY + 46);
        }
        
        if (cursor != null) {
            // x stays at -10 rather than following originX, which matches the stageWidth + 20
            // width given in build().
            cursor.setPosition(-10, originY + 120);
        }
    }

    /**
     * 表示アイテムの可視フラグを設定する.
     * @param isVisible フラグ
     */
    public final void setVisible(final boolean isVisible) {
        // The flag is stored so update() can apply it again once the preview sprite exists, since
        // that sprite is created after showSlot().
        visible = isVisible;
        
        if (numberLabel != null) {
            numberLabel.setEnabled(visible);
        }
        if (titleLabel != null) {
            titleLabel.setEnabled(visible);
        }
        if (dateLabel != null) {
            dateLabel.setEnabled(visible);
        }
        if (timeLabel != null) {
            timeLabel.setEnabled(visible);
        }
        if (cursor != null) {
            cursor.setEnabled(visible);
        }
        if (thumbnail != null) {
            thumbnail.setEnabled(visible);
        }
        if (preview != null) {
            preview.setEnabled(visible);
        }
    }
    
    /**
     * データの構築.
     * @param texture テクスチャ
     * @param priority 優先度
     * @return 結果
     */
    public final boolean build(final Texture texture, final int priority) {
    	final int stageWidth = AppState.viewport.getDesignWidth();
    	AppState.viewport.getDesignHeight();
    	
    	// Frees any earlier drawables and preview first, so rebuilding does not leak them.
    	release();
        
        // Labels start at the origin and get their real positions from layout(); all are given
        // priority - 1, one below the sprites.
        numberLabel = new TextArea(23, originX, originY, 138, 23, false);
        numberLabel.setPriority(priority - 1);
        numberLabel.enableClip();
        
        titleLabel = new TextArea(34, originX, originY, 666, 34, false);
        titleLabel.setPriority(priority - 1);
        titleLabel.enableClip();
        
        dateLabel = new TextArea(28, originX, originY, 666, 28, false);
        dateLabel.setPriority(priority - 1);
        dateLabel.enableClip();
        
        timeLabel = new TextArea(23, originX, originY, 350, 23, false);
        timeLabel.setPriority(priority - 1);
        timeLabel.enableClip();
        
        if (texture != null)
        {
	        thumbnail = new Sprite();
	        thumbnail.setTexture(texture, priority);
	        thumbnail.setClip(0, 55, 72, 28);
	        
	        cursor = new Sprite();
	        cursor.setTexture(texture, priority);
	        cursor.setClip(3, 44, 16, 4);
	        cursor.setSize(stageWidth + 20, 4);
        }
        else
        {
        	thumbnail = new Sprite();
            thumbnail.initSize(72, 28, priority);
            thumbnail.setColor(255, 167, 28, 128);
            
            cursor = new Sprite();
            cursor.initSize(stageWidth + 20, 1, priority);
            cursor.setColor(255, 255, 255, 160);
        }
        
        // Always true.
        return true;
    }
    
    /**
     * 使用状態をクリアする.
     */
    public final void reset() {
        // Keeps the built labels but empties them, moves the marker and cursor off to x =
        // Integer.MAX_VALUE, and drops the preview, so the next showSlot() starts a fresh load.
        slot = -1;
        timestamp = 0;
        hasData = false;
        
        if (numberLabel != null) {
            numberLabel.clear();
        }
        if (titleLabel != null) {
            titleLabel.clear();
        }
        if (dateLabel != null) {
            dateLabel.clear();
        }
        if (timeLabel != null) {
            timeLabel.clear();
        }
        if (cursor != null) {
            cursor.setPosition(Integer.MAX_VALUE, 0);
        }
        if (thumbnail != null) {
            thumbnail.setPosition(Integer.MAX_VALUE, 0);
        }
        if (preview != null) {
            preview.release();
        }
        preview = null;
        if (previewTexture != null) {
            previewTexture.waitAndRelease();
        }
        previewTexture = null;
        
        setVisible(false);
    }
    
    /**
     * 指定のスロットを表示する.
     * @param num スロット番号(0-)
     * @return 結果
     */
    public final boolean showSlot(final int num) {
        // Resetting first releases the previous slot's preview before a new texture is loaded.
        reset();

        slot = num;
        timestamp = AppState.viewport.getDesignWidth();

        // The number is shown 1-based and padded to two full-width digits, so slot 0 shows as 01.
        numberLabel.setText("[scale=80,100]\uff2e\uff4f\uff0e"
                            + FullWidthDigits.toFullWidthPadded(num + 1, 2));

        SaveSlot saveSlot = SaveDataManager.getSlot(num);
        // A slot that exists but is not loaded is treated as empty.
        if (saveSlot != null) {
            if (!saveSlot.loaded) {
                saveSlot = null;
            }
        }
        int alpha;
        // An empty slot shows a placeholder title, leaves the date and time labels cleared, and
        // dims the text to alpha 153 instead of 255. hasData stays false, so no latest marker
        // appears.
        if (saveSlot == null) {
            titleLabel.setText("[scale=70,100]\uff2e\uff4f\u3000\uff44\uff41\uff54\uff41");
            alpha = 153;
        } else {
            hasData = true;
            alpha = 255;

            titleLabel.setText(saveSlot.name);
            dateLabel.setText(saveSlot.text);
            timeLabel.setText("[scale=85,100]"
                                + DateStrings.formatFullWidthDateTime(
                                    saveSlot.date));

            // Loading starts here, but the preview sprite is only created in update() once
            // isLoaded() reports true.
            previewTexture = new Texture();
            previewTexture.disableReuse();
            previewTexture.loadFile(saveSlot.title);
        }
        numberLabel.setAllCharAlpha(alpha);
        titleLabel.setAllCharAlpha(alpha);
        dateLabel.setAllCharAlpha(alpha);
        timeLabel.setAllCharAlpha(alpha);
        
        // Applied again now that slot and hasData decide whether the latest marker is shown.
        layout(originX, originY);
        
        setVisible(true);
        return true;
    }

    public final int getSlot() {
        return slot;
    }
    public final int getFocusIndex() {
        return focusIndex;
    }
    public final int getOriginX() {
        return originX;
    }
    public final int getOriginY() {
        return originY;
    }
    public final int getTimestamp() {
        return timestamp;
    }
    
    /**
     * 状態更新処理.
     * @return true なら処理完了
     */
    public final boolean update() {
        // Returns false while the preview is loading or fading, and true when nothing is pending:
        // no cursor, no texture, or the fade is finished.
        boolean done = true;

        if (cursor != null)
        {
	        if (preview != null)
	        {
	            if (fadeFrames > 0) {
	                -- fadeFrames;
	            }
	            // Alpha rises as fadeFrames falls, with integer division; e.g. if FADE_DURATION
	            // were 15, fadeFrames 10 gives 255 - 170 = 85, and it reaches 255 at 0.
	            preview.setAlpha(255 - fadeFrames * 255 / FADE_DURATION);
	            
	            // Repeated each frame so the new preview sprite gets its position and enabled
	            // state.
	            layout(originX, originY);
	            setVisible(visible);
	            
	            if (fadeFrames > 0) {
	                done = false;
	            }
	        }
	        else if (previewTexture != null)
	        {
	            if (previewTexture.isLoaded())
	            {
	                // The new sprite uses the cursor's priority, starts fully transparent and has
	                // a top-left pivot, so layout()'s offset places its corner.
	                preview = new Sprite();
	                preview.setTexture(previewTexture, cursor.getPriority());
	                preview.setAlpha(0);
	                preview.setPivot(0, 0);
	                
	                fadeFrames = FADE_DURATION;
	                
	                // Fits the image inside 106×63 while keeping its aspect ratio, e.g. 320×240
	                // gives scaleW 0.331 and scaleH 0.2625; the smaller one wins, so the result is
	                // 84×63, passed as 26.25.
	                final float scaleW = (float) 106 / preview.getWidth();
	                final float scaleH = (float) 63 / preview.getHeight();
	                final float scale = (scaleW < scaleH) ? scaleW : scaleH;
	                preview.setScale(100 * scale);
	                
	                layout(originX, originY);
	                done = false;
	            } else {
	                // The texture is still loading, so the preview is checked again on the next
	                // call.
	                done = false;
	            }
	        }
        }
        
        return done;
    }
} // class SaveSlotView
