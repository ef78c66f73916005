/*
 * Draws a four-row message box made of a tinted background sprite, four TextArea rows and an
 * animated cursor sprite. initialize builds the sprites and rows, showCursor attaches the cursor
 * texture once it has loaded, and release frees everything. After that the overridden hooks drive
 * it: onDirtyChanged pushes new text into the rows, onStateChanged applies fade, colour, cursor
 * frame, slide animation and origin offset on each state change, and onPageIndexChanged restacks
 * the layers. The WindowState returned by createPosition carries the window type that
 * setWindowType writes and onStateChanged reads to choose between the slide animation and a plain
 * fade.
 */
package jp.co.sellenix.clannad.curve;

import jp.co.sellenix.advsys.message.MessageState;
import jp.co.sellenix.advsys.message.Position;
import jp.co.sellenix.advsys.message.TextLine;
import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SystemSettings;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.TextArea;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.util.Logger;

public final class MessageWindow extends jp.co.sellenix.advsys.message.MessageWindow {

    private Sprite bgLayer = null;
    private Sprite overlayLayer = null;
    private Texture spareTexture = null;
    private Texture cursorTexture = null;
    private Sprite cursorLayer = null;
    /**
     * One TextArea per message row, indexed 0 to 3 in step with state.lines; release sets it to
     * null and initialize rebuilds it.
     */
    private TextArea[] pages = null;
    /**
     * Read once when the window is built; optionLevel is the background's full alpha, and
     * reserved, optionFlags and optionMode are passed as the background colour.
     */
    private SystemSettings settings = SaveData.getInstance().settings;
    /**
     * Geometry cached by initialize and updateLayout: frameHeight is the y where the box starts,
     * rowHeight is passed as the first setOrigin argument, topOffset is the y of row 0 and
     * slideRange is the box height that the slide animation scales.
     */
    private int frameHeight = 0;
    private int rowHeight = 0;
    private int topOffset = 0;
    private int slideRange = 0;
    /**
     * Copy of the last setWindowType value, used here only to choose the cursor sheet layout (2
     * versus any other value).
     */
    private int windowType = 0;
    private WindowState windowState = null;

    public MessageWindow() {
        // Starts with four empty row slots; they stay null until initialize fills them.
        pages = new TextArea[4];
        windowState = new WindowState(this);
    }

    @Override
    protected final Position createPosition() {
        // Builds the state on demand if the constructor has not yet created it, so the same
        // WindowState is returned on every call.
        if (windowState == null) {
            windowState = new WindowState(this);
        }
        return windowState;
    }

    // Repositions the background and text areas for the given layout mode
    private void updateLayout(int mode) {
        int screenWidth = AppState.viewport.getDesignWidth();
        int screenHeight = AppState.viewport.getDesignHeight();
        int lineHeight;
        int baseHeight;
        // Mode 0 gives 24-pixel rows with the box top at y 366; any other mode gives 28-pixel rows
        // with the box top at y 356.
        if (mode == 0) {
            lineHeight = 24;
            baseHeight = 366;
        } else {
            lineHeight = 28;
            baseHeight = 356;
        }
        // The box runs from its top to the bottom of the design screen.
        int slideDistance = screenHeight - baseHeight;
        // Skips the work when page 0 already reports the requested line height as its capacity, so
        // repeated calls in the same mode cost nothing; with pages null only the cached geometry
        // and the background are updated.
        if (pages == null || pages[0].getCapacity() != lineHeight) {
            frameHeight = baseHeight;
            this.rowHeight = lineHeight + 0;
            // Row 0 sits three pixels plus 30% of a row below the box top: mode 0 gives (int)7.2 +
            // 366 + 3 = 376 and mode 1 gives (int)8.4 + 356 + 3 = 367, the same values initialize
            // uses.
            topOffset = (int)((float)lineHeight * 0.3F) + baseHeight + 3;
            slideRange = slideDistance;
            if (bgLayer != null) {
                bgLayer.setPosition(0, baseHeight);
                bgLayer.setSize(screenWidth, slideDistance);
            }
            if (pages != null) {
                for (int i = 0; i < 4; i++) {
                    if (pages[i] != null) {
                        // Row i starts lineHeight*i below topOffset and is one lineHeight narrower
                        // than the screen.
                        pages[i].setLayout(lineHeight, this.rowHeight, topOffset + lineHeight * i,
                            screenWidth - lineHeight, slideDistance);
                    }
                }
            }
        }
    }

    @Override
    protected final void onPageIndexChanged(int idx) {
        if (bgLayer != null) {
            bgLayer.setPriority(idx);
        }
        if (overlayLayer != null) {
            overlayLayer.setPriority(idx - 1);
        }
        if (pages != null) {
            for (int i = 0; i < 4; i++) {
                if (pages[i] != null) {
                    pages[i].setPriority(idx - 2);
                }
            }
        }
        if (cursorLayer != null) {
            cursorLayer.setPriority(idx - 3);
        }
    }

    @Override
    protected final void onStateChanged(MessageState state) {
        // There is nothing to draw before initialize or after release.
        if (bgLayer == null || pages == null) {
            return;
        }

        int[] colors;
        // Rows turn orange only when settings.fullScreen and state.keepOpen are both set;
        // otherwise they are white.
        if (settings.fullScreen && state.keepOpen) {
            colors = SystemSettings.ORANGE_RGB;
        } else {
            colors = SystemSettings.WHITE_RGB;
        }

        // A fully transparent state hides the rows, background and cursor and returns before any
        // layout or animation work.
        if (state.opacity <= 0.0F) {
            for (int i = 0; i < 4; i++) {
                if (pages[i] != null) {
                    pages[i].setEnabled(false);
                }
            }
            bgLayer.setEnabled(false);
            cursorLayer.setEnabled(false);
            return;
        }

        float alpha = state.opacity;
        if (alpha > 1.0F) alpha = 1.0F;
        if (alpha < 0.0F) alpha = 0.0F;

        // state.frameSpeed selects the layout, so 0 gives the 24-pixel rows and any other value
        // the 28-pixel rows.
        updateLayout(state.frameSpeed);

        // Apply background color
        bgLayer.setEnabled(true);
        // The background alpha is optionLevel scaled by the fade; for example, optionLevel 200 at
        // alpha 0.5 gives 100.
        bgLayer.setAlpha((int)((float)settings.optionLevel * alpha));
        bgLayer.setColor(settings.reserved, settings.optionFlags, settings.optionMode);

        // Update text areas
        for (int i = 0; i < 4; i++) {
            if (pages[i] == null) continue;
            pages[i].setEnabled(true);
            TextLine line = state.lines[i];
            int textLen = pages[i].getCharCount();
            int alphaLen = line.charAlpha.length;
            // Only characters present in both the row and the line's alpha array are touched, and
            // each alpha is multiplied by the window fade.
            for (int j = 0; j < textLen && j < alphaLen; j++) {
                pages[i].setColor(colors[0], colors[1], colors[2]);
                pages[i].setCharAlpha(j, (int)((float)line.charAlpha[j] * alpha));
            }
            pages[i].setWrapWidth(line.visibleEnd);
        }

        // Update cursor
        if (cursorLayer != null) {
            if (!state.cursorShown) {
                cursorLayer.setEnabled(false);
            } else {
                cursorLayer.setAlpha((int)(alpha * 255.0F));
                // Type 2 uses a 30-frame cycle of 36-pixel cells, 14 per sheet row, starting at y
                // 0. Other types use a 42-frame cycle of 42-pixel cells, 12 per sheet row,
                // starting at y 96. For example, timer 50 on type 0 gives frame 8, sheet row 0 and
                // clip x 8*42+2 = 338, y 96; timer 20 on type 2 gives sheet row 1 and clip x
                // 6*36+2 = 218, y 32.
                if (windowType != 2) {
                    int cursorTimer = state.cursorTimer;
                    int row = (cursorTimer % 42) / 1;
                    int col = row / 12;
                    cursorLayer.setClip((row - col * 12) * 42 + 2, col * 32 + 96, 42, 32);
                } else {
                    int cursorTimer = state.cursorTimer;
                    int row = (cursorTimer % 30) / 1;
                    int col = row / 14;
                    cursorLayer.setClip((row - col * 14) * 36 + 2, col * 32, 36, 32);
                }
                cursorLayer.setEnabled(true);
            }
        }

        // WindowType animation
        int slideType;
        WindowState windowState = this.windowState;
        // Window types 0 to 2 use the slide animation; any other type only fades the background.
        switch (windowState.windowType) {
        case 0: case 1: case 2:
            slideType = 0;
            break;
        default:
            slideType = 1;
            break;
        }

        if (slideType == 0) {
            // Slide animation
            int alphaPercent = (int)(alpha * 100.0F);

            int clampedAlpha;
            if (alphaPercent > 100) {
                clampedAlpha = 100;
            } else {
                clampedAlpha = alphaPercent;
            }

            for (int i = 0; i < 4; i++) {
                if (pages[i] == null) continue;
                pages[i].setEnabled(true);
                TextLine line = state.lines[i];
                int tLen = pages[i].getCharCount();
                int aLen = line.charAlpha.length;
                for (int j = 0; j < tLen && j < aLen; j++) {
                    // For slide types the character alphas are rewritten from the raw line values
                    // without the fade factor, replacing the faded values set above.
                    pages[i].setCharAlpha(j, (int)((float)line.charAlpha[j] * 1.0F));
                }
            }

            // When fully open, the background is at full vertical scale and each row is at its
            // rest position topOffset + capacity*i.
            if (alphaPercent >= 100) {
                bgLayer.setScaleY(100.0F);
                if (pages != null) {
                    for (int i = 0; i < 4; i++) {
                        if (pages[i] != null) {
                            pages[i].setOrigin(this.rowHeight, topOffset + pages[i].getCapacity() * i);
                            pages[i].setScale(clampedAlpha);
                        }
                    }
                }
            } else {
                // When partly open, the box height shrinks to alphaPercent of slideRange and
                // offsetY is half the height lost. For example, slideRange 200 at 50% gives
                // scaledAlpha 100 and offsetY 50, so row 0 moves down 50, row 1 moves down 25, and
                // rows 2 and 3 stay at rest.
                int scaledAlpha = (int)((float)(slideRange * alphaPercent) / 100.0F);
                int offsetY = (slideRange - scaledAlpha) / 2;
                int totalHeight = slideRange;
                int windowHeight = frameHeight;
                int offset = totalHeight;
                int baseY = topOffset + offsetY;
                if (pages != null) {
                    for (int i = 0; i < 4; i++) {
                        if (pages[i] == null) continue;
                        if (i == 0) {
                            pages[i].setOrigin(this.rowHeight, pages[i].getCapacity() * i + baseY);
                        } else if (i == 1) {
                            pages[i].setOrigin(this.rowHeight, pages[i].getCapacity() * i + baseY - offsetY / 2);
                        } else {
                            pages[i].setOrigin(this.rowHeight, pages[i].getCapacity() * i + baseY - offsetY);
                        }
                        pages[i].setScale(clampedAlpha);
                    }
                }
                bgLayer.setScaleY((float)alphaPercent);
            }
        } else {
            // Simple alpha animation
            bgLayer.setAlpha((int)(alpha * (float)settings.optionLevel));
        }

        // The state's origin shifts the background and every row by the same amount after layout
        // and animation are applied.
        bgLayer.setOffset(state.originX, state.originY);
        if (pages != null) {
            for (int i = 0; i < 4; i++) {
                if (pages[i] != null) {
                    pages[i].setOffset(state.originX, state.originY);
                }
            }
        }
    }

    @Override
    protected final void onDirtyChanged(boolean[] dirty, MessageState state) {
        PlaceholderTextFilter filter = PlaceholderTextFilter.getInstance2();

        for (int i = 0; i < 4; i++) {
            if (!dirty[i]) continue;

            TextLine line = state.lines[i];
            // A started line appends only the message text past startLength, then clears started
            // and startLength so its next update replaces the whole row. Otherwise the row is set
            // to the name followed by the message. Both paths pass through the placeholder filter.
            if (line.started) {
                String text = filter.filter(line.message.substring(line.startLength));
                pages[i].appendText(text);
                line.started = false;
                line.startLength = 0;
            } else {
                String fullText = line.name + line.message;
                String filtered = filter.filter(fullText);
                pages[i].setText(filtered);
            }
        }
    }

    @Override
    protected final int getTextLength(int index) {
        // Indexes outside 0 to 3, and rows that are not yet built, report zero characters.
        if (index < 0 || index >= 4 || pages == null || pages[index] == null) {
            return 0;
        }
        return pages[index].getCharCount();
    }

    @Override
    public final boolean isReady() {
        // Reports true when pages is null, and false if any of the four slots is empty or its row
        // is not ready; the loop checks every slot.
        boolean ready = true;
        if (pages != null) {
            for (int i = 0; i < 4; i++) {
                if (pages[i] == null || !pages[i].isReady()) {
                    ready = false;
                }
            }
        }
        return ready;
    }

    public final boolean setWindowType(int value) {
        this.windowType = value;

        WindowState windowState = this.windowState;
        windowState.windowType = value;
        // Types 0 to 2 put the window state back at 400, 300, the WindowState default; any other
        // value is used as both x and y. The method always returns true.
        switch (windowState.windowType) {
        case 0: case 1: case 2:
            windowState.x = 400;
            windowState.y = 300;
            break;
        default:
            windowState.y = value;
            windowState.x = value;
            break;
        }

        Logger.info("WindowType :" + value);
        return true;
    }

    public final boolean initialize() {
        // Frees whatever an earlier initialize built, so re-initializing does not leave the old
        // sprites and textures behind.
        release();

        int screenWidth = AppState.viewport.getDesignWidth();
        int screenHeight = AppState.viewport.getDesignHeight();
        // The rows are first built in the 24-pixel layout with the box top at 366, matching what
        // updateLayout(0) computes.
        int slideDistance = screenHeight - 366;
        frameHeight = 366;
        this.rowHeight = 24;
        topOffset = 376;

        if (pages == null) {
            pages = new TextArea[4];
        }
        for (int i = 0; i < 4; i++) {
            pages[i] = new TextArea(24, this.rowHeight,
                topOffset + i * 24, screenWidth - 24, slideDistance, false);
        }

        bgLayer = new Sprite();
        bgLayer.initSize(screenWidth, slideDistance, 134217727);
        bgLayer.setColor(settings.reserved, settings.optionFlags, settings.optionMode);
        // The background starts fully transparent until onStateChanged sets its alpha.
        bgLayer.setAlpha(0);
        bgLayer.setPosition(0, 366);
        bgLayer.setEnabled(true);
        slideRange = slideDistance;

        // The rows and background are then moved straight to the 28-pixel layout (box top 356, row
        // 0 at 367), with the background as tall as the screen, while slideRange keeps the
        // 366-based height.
        int fullHeight = screenHeight + 0;
        if (bgLayer != null) {
            bgLayer.setPosition(0, 356);
            bgLayer.setSize(screenWidth, fullHeight);
        }

        if (pages != null) {
            for (int i = 0; i < 4; i++) {
                if (pages[i] != null) {
                    // Rows sit 28 pixels apart and are 56 pixels narrower than the screen.
                    pages[i].setLayout(28, 28, i * 28 + 367,
                        screenWidth - 56, fullHeight);
                }
            }
        }

        // The cursor sprite has no texture until showCursor finds the load finished.
        cursorTexture = new Texture();
        cursorTexture.loadFile("sys/cg/adv/KCUR00.png");
        cursorLayer = new Sprite();
        return true;
    }

    public final boolean showCursor() {
        // Returns false until the texture reports loaded, so callers can retry; initialize must
        // run first because cursorTexture is null otherwise.
        if (cursorTexture.isLoaded()) {
            cursorLayer.setTexture(cursorTexture, 134217727);
            // Shows the first 42x32 cell, pivoted on its centre at (21, 16), fully transparent
            // until onStateChanged sets its alpha.
            cursorLayer.setClip(0, 0, 42, 32);
            cursorLayer.setSize(42, 32);
            cursorLayer.setPosition(758, 444);
            cursorLayer.setAlpha(0);
            cursorLayer.setPivot(21, 16);
            // Switches the rows back to the 24-pixel layout unless page 0 already reports that
            // capacity.
            updateLayout(0);
            return true;
        }
        return false;
    }

    public final void release() {
        // Each resource is released and its field set to null, so a second call finds nothing left
        // to free and initialize can rebuild from scratch.
        if (pages != null) {
            for (int i = 0; i < 4; i++) {
                if (pages[i] != null) {
                    pages[i].release();
                }
                pages[i] = null;
            }
        }
        pages = null;

        if (bgLayer != null) {
            bgLayer.release();
        }
        bgLayer = null;

        if (cursorLayer != null) {
            cursorLayer.release();
        }
        cursorLayer = null;

        if (cursorTexture != null) {
            cursorTexture.waitAndRelease();
        }
        cursorTexture = null;

        if (overlayLayer != null) {
            overlayLayer.release();
        }
        overlayLayer = null;

        if (spareTexture != null) {
            spareTexture.waitAndRelease();
        }
        spareTexture = null;
    }
}
