/*
 * Shows a single banner cut from an event sheet: it fades in, stays until the screen is tapped or
 * a wait elapses, then fades out and is hidden. resetState allocates the sprite and a navigator
 * covering the whole screen, which waitForTurn uses to detect the tap. textureLoaded, bannerShown
 * and phase are fields, so a waitForTurn that returns early skips finished setup when called
 * again. pauseStart is local, so each call restarts the current phase's timing.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.util.ButtonNavigator;

public final class EventFadeScene extends EventScene
{
    // Textures for fade scene
    SpriteSet sprites = null;

    // Input regions used to skip the wait
    ButtonNavigator timer = null;

    // Buffered state
    boolean textureLoaded;
    boolean bannerShown;
    int phase;

    @Override
    public final int parseData(byte[] data)
    {
        return 0;
    }

    @Override
    public final boolean resetState()
    {
        waitForStop();

        // Create textures for fade scene
        sprites = new SpriteSet(1, 1);
        sprites.createObjects();
        
        // Create input navigator
        timer = new ButtonNavigator();
        timer.clear();
        
        // Reset fade state
        textureLoaded = false;
        bannerShown = false;
        phase = 0;
        // Slot 0 is cleared here and set to 3 on the first texture load in waitForTurn.
        int[] slots = getSlotData();
        if (slots != null) {
            slots[0] = 0;
        }

        return true;
    }

    @Override
    public final void waitForStop()
    {
        if (sprites != null) {
            sprites.clear();
        }
        sprites = null;

        if (timer != null) {
            timer.clear();
            timer = null;
        }
    }

    @Override
    public final boolean restoreData(byte[] data)
    {
        return false;
    }

    @Override
    public final void waitForTurn()
    {
        // The banner layer is two below the param selected by getCurrentValue.
        int param = getParam(getCurrentValue());
        int bgLayer = param - 1 - 1;

        Sprite image = sprites.sprites[0];
        Texture texture = sprites.textures[0];
        setReady(true);

        if (!textureLoaded) {
            int[] slots = getSlotData();
            if (slots != null) {
                slots[0] = 3;
            }

            // On failure textureLoaded stays false, so the next call tries the load again.
            if (!loadTexture(texture, "sys/event/spdata00.png")) {
                return;
            }
            textureLoaded = true;
        }

        if (isStopRequested()) {
            return;
        }

        if (!bannerShown) {
            // Show fade scene
            image.setTexture(texture, bgLayer);
            // The banner is the 508x86 strip at y 249 of the sheet, placed at (152,199).
            image.setPosition(152, 199);
            image.setSize(508, 86);
            image.setClip(0, 249, 508, 86);
            image.setAlpha(0);
            image.setEnabled(true);
            bannerShown = true;
        }
        setReady(false);

        final int kFadeFrame = AppState.fpsToFrameCount(250);
        final int kVisibleWait = AppState.fpsToFrameCount(8000);

        // Whole screen acts as one button to skip the wait
        timer.addRegion(0, 0, AppState.viewport.getDesignWidth(), AppState.viewport.getDesignHeight(), -1, -1, -1, -1);
        int currentAlpha = 0;
        timer.select(0);

        int loopCount = kFadeFrame;
        int pauseStart = 0;
        boolean loopDone = false;
        while (canRun() && !loopDone) {
            boolean stalled = isStalled();

            switch (phase) {
            case 0:
                { // Fade image in
                    // Alpha rises linearly; for example, if loopCount were 15, pauseStart 6 gives
                    // 6*255/15 = 102. When pauseStart equals loopCount neither branch runs, so
                    // alpha holds for that frame. Past that point it snaps to 255 and the counter
                    // restarts for the wait.
                    if (pauseStart < loopCount) {
                        currentAlpha = pauseStart * 255 / loopCount;
                        image.setAlpha(currentAlpha);
                    }
                    if (pauseStart > loopCount) {
                        phase++;
                        currentAlpha = 255;
                        image.setAlpha(currentAlpha);
                        pauseStart = 0;
                    }
                }
                break;

            case 1:
                { // Wait image visible
                    // The wait ends on a tap anywhere or after kVisibleWait frames, whichever
                    // comes first.
                    timer.updateInput();
                    if (timer.hasSelection() || pauseStart > kVisibleWait) {
                        phase++;
                        pauseStart = 0;
                    }
                }
                break;

            case 2:
                { // Fade image out
                    // Mirrors the fade-in; on finishing, alpha is forced to 0 and the loop ends.
                    if (pauseStart < loopCount) {
                        currentAlpha = 255 - pauseStart * 255 / loopCount;
                        image.setAlpha(currentAlpha);
                    }
                    if (pauseStart > loopCount) {
                        currentAlpha = 0;
                        image.setAlpha(currentAlpha);
                        loopDone = true;
                    }
                }
                break;
            }

            // Stalled frames are not counted. The counter is reset before it can overflow int.
            if (!stalled) {
                pauseStart += update(1);
            }

            if (pauseStart > 0x7ffffffe) {
                pauseStart = 0;
            }

            yieldNow();
            if (isStopRequested()) {
                loopDone = true;
            }
        }

        // Hides the banner however the loop ended, including on a stop request.
        if (image != null) {
            image.setEnabled(false);
        }
    }

}
