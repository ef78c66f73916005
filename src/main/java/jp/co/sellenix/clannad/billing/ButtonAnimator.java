/*
 * Arrow-button sprite for the CG mode screen. A touch scrolls the owner's page menu forward or
 * back and starts a press count. Each later release() call then keeps the target sprite enabled
 * until the count passes a frame limit, which gives a short highlight.
 */
package jp.co.sellenix.clannad.billing;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.clannad.sprite.Sprite;

final class ButtonAnimator extends Sprite {
    final CgModeScreen owner;
    boolean pressed2;
    boolean forward;
    int pressFrames;
    jp.co.sellenix.androidlib.graphics.Sprite target;

    ButtonAnimator(CgModeScreen owner, int x, int id, boolean forward, jp.co.sellenix.androidlib.graphics.Sprite target) {
        // The hit area is fixed at 43 by 93 at y=203, so only x and id differ between arrows;
        // FadeAnimation registers input regions with the same size and y.
        super(x, 203, 43, 93, true, id);
        this.pressed2 = false;
        this.target = null;
        this.owner = owner;
        this.forward = forward;
        this.target = target;
        this.pressFrames = 0;
    }

    public final void reset() {
        super.reset();
        this.target = null;
    }

    public final void onTouched(int x, int y) {
        // forward picks the page the menu scrolls to. The press counter restarts at 0 on every
        // touch.
        if (this.forward) {
            this.owner.menu.scrollToNext(false);
        } else {
            this.owner.menu.scrollToPrev(false);
        }

        this.pressed2 = true;
        this.pressFrames = 0;
    }

    public final void release() {
        super.release();
        if (this.pressed2) {
            // Each release() call while pressed2 is set counts one step. Once the count exceeds
            // the value of fpsToFrameCount(120), the target is disabled and pressed2 clears; a new
            // touch resets the count to 0.
            int frameLimit = AppState.fpsToFrameCount(120);
            this.target.setEnabled(true);
            ++this.pressFrames;
            if (this.pressFrames > frameLimit) {
                this.pressed2 = false;
                this.target.setEnabled(false);
            }
        }

    }
}
