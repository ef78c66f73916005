/*
 * Page scroller for the CG mode screen that also fades the arrow sprites at the ends of the page
 * range. onPageChange and onPageSettled start a fade by zeroing a step counter and raising
 * fadingIn, which works on sprites 4 and 5, or fadingOut, which works on sprites 2 and 3.
 * handleInput advances each running fade by one step per call and derives alpha from step /
 * fadeDuration. updatePageStates sets final alpha and enabled states only for sprites whose fade
 * is not running. onScrollBegin rebuilds the 4x4 grid of input regions plus three extra regions,
 * together with their navigation links.
 */
package jp.co.sellenix.clannad.billing;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.util.ButtonNavigator;
import jp.co.sellenix.clannad.sprite.PageScroller;

final class FadeAnimation extends PageScroller {
    /**
     * Fade progress from 0 to 1 for sprites 4 and 5, recomputed at every step from fadeStep.
     */
    float fadeRatio;
    int fadeStep;
    /**
     * Fade progress for sprites 2 and 3, driven by fadeStep2.
     */
    float fadeRatio2;
    int fadeStep2;
    /**
     * While this is true, handleInput owns the alpha of sprites 4 and 5 and updatePageStates
     * leaves them alone.
     */
    boolean fadingIn;
    /**
     * The matching flag for sprites 2 and 3.
     */
    boolean fadingOut;
    /**
     * Number of steps in one fade. The end test is step > fadeDuration, so a fade takes
     * fadeDuration + 1 calls; for example, a duration of 30 takes 31.
     */
    final int fadeDuration;
    final CgModeScreen owner;

    FadeAnimation(CgModeScreen owner) {
        this.owner = owner;
        this.fadeRatio = 0.0F;
        this.fadeStep = 0;
        this.fadeRatio2 = 0.0F;
        this.fadeStep2 = 0;
        this.fadingIn = false;
        this.fadingOut = false;
        this.fadeDuration = AppState.fpsToFrameCount(500);
    }

    /**
     * The superclass result is returned unchanged. The fades only use this per-pass call as their
     * clock.
     */
    public final int handleInput(ButtonNavigator navigator) {
        int result = super.handleInput(navigator);
        Sprite primary;
        Sprite secondary;
        if (this.fadingIn) {
            primary = this.owner.textures.sprites[4];
            secondary = this.owner.textures.sprites[5];
            // On page 4, both sprites fade from opaque toward clear. For example, with
            // fadeDuration 30 and fadeStep 15 the ratio is 0.5, so alpha is 255 - 127 = 128.
            if (this.pageIndex == 4) {
                this.fadeRatio = (float) this.fadeStep * 1.0F / (float) this.fadeDuration;
                primary.setAlpha(255 - (int) (this.fadeRatio * 255.0F));
                secondary.setAlpha(255 - (int) (this.fadeRatio * 255.0F));
                ++this.fadeStep;
                if (this.fadeStep > this.fadeDuration) {
                    this.fadingIn = false;
                }
            } else {
                // On any other page, only the primary sprite rises from 0 toward 255; step 30 of
                // 30 gives 255.
                this.fadeRatio = (float) this.fadeStep * 1.0F / (float) this.fadeDuration;
                primary.setAlpha((int) (this.fadeRatio * 255.0F));
                ++this.fadeStep;
                if (this.fadeStep > this.fadeDuration) {
                    this.fadingIn = false;
                }
            }
        }

        if (this.fadingOut) {
            primary = this.owner.textures.sprites[2];
            secondary = this.owner.textures.sprites[3];
            // On page 0 both sprites fade down from 255; elsewhere only sprite 2 fades up.
            if (this.pageIndex == 0) {
                this.fadeRatio2 = (float) this.fadeStep2 * 1.0F / (float) this.fadeDuration;
                primary.setAlpha(255 - (int) (this.fadeRatio2 * 255.0F));
                secondary.setAlpha(255 - (int) (this.fadeRatio2 * 255.0F));
            } else {
                this.fadeRatio2 = (float) this.fadeStep2 * 1.0F / (float) this.fadeDuration;
                primary.setAlpha((int) (this.fadeRatio2 * 255.0F));
            }

            // Unlike the fadingIn block, the step advances after either branch, so both paths stop
            // at the same count.
            ++this.fadeStep2;
            if (this.fadeStep2 > this.fadeDuration) {
                this.fadingOut = false;
            }
        }

        return result;
    }

    protected final void updatePageStates() {
        super.updatePageStates();
        if (this.owner.textures.sprites != null) {
            Sprite pageIndicator = this.owner.textures.sprites[10];
            if (pageIndicator != null) {
                int page = this.pageIndex + 1;
                // The indicator clip is chosen from the 1-based page number. For example,
                // pageIndex 2 gives page 3, so x = 1*22+177 = 199 and y = 1*26+1 = 27, in a 21x25
                // cell.
                pageIndicator.setClip(page % 2 * 22 + 177, page / 2 * 26 + 1, 21, 25);
            }
        }

        // This is skipped while a fade is running, so the per-step alpha from handleInput is not
        // overwritten.
        if (!this.fadingIn) {
            Sprite primary = this.owner.textures.sprites[4];
            Sprite secondary = this.owner.textures.sprites[5];
            // On the last page sprite 4 is made fully clear; on other pages both sprites are
            // opaque. Sprite 5 is disabled in both cases.
            if (this.isLastPage()) {
                primary.setAlpha(0);
                secondary.setEnabled(false);
            } else {
                primary.setAlpha(255);
                secondary.setAlpha(255);
                secondary.setEnabled(false);
            }
        }

        if (!this.fadingOut) {
            Sprite primary = this.owner.textures.sprites[2];
            Sprite secondary = this.owner.textures.sprites[3];
            // On the first page sprite 2 stays opaque but is disabled; on other pages it is
            // enabled. Sprite 3 is always disabled here.
            if (this.isFirstPage()) {
                primary.setAlpha(255);
                primary.setEnabled(false);
                secondary.setEnabled(false);
            } else {
                primary.setAlpha(255);
                primary.setEnabled(true);
                secondary.setAlpha(255);
                secondary.setEnabled(false);
            }
        }

        this.owner.input.select(-1);
    }

    public final void onPageChange(int page) {
        super.onPageChange(page);
        Sprite sprite;
        // Reaching the last page starts the 4/5 fade from step 0. Going to page 0 instead shows
        // sprite 2 at alpha 0 and starts the 2/3 fade.
        if (this.isLastPage()) {
            this.owner.textures.sprites[5].setEnabled(false);
            this.fadeStep = 0;
            this.fadeRatio = 0.0F;
            this.fadingIn = true;
        } else if (page == 0) {
            sprite = this.owner.textures.sprites[2];
            sprite.setAlpha(0);
            sprite.setEnabled(true);
            sprite = this.owner.textures.sprites[3];
            sprite.setAlpha(255);
            sprite.setEnabled(false);
            this.fadeRatio2 = 0.0F;
            this.fadeStep2 = 0;
            this.fadingOut = true;
        }

    }

    public final void onScrollBegin() {
        this.owner.input.clear();
        // On page 4 every grid cell links up to 16 and down to 17. Left and right just step the
        // index, so horizontal moves run from one row into the next; only cell 0 exits left, to
        // 17, and only cell 3 exits right, to 18. firstRow is passed as true for the first four
        // cells only.
        if (this.pageIndex == 4) {
            boolean firstRow = true;

            for (int index = 0; index < 16; ++index) {
                if (index >= 4) {
                    firstRow = false;
                }

                // Cell geometry: column index%4 steps 155 px and row index/4 steps 85 px. For
                // example, index 5 sits at x=254, y=156, in a 137x84 box.
                this.owner.input.addRegion(index % 4 * 155 + 99, index / 4 * 85 + 71, 137, 84, 16, 17,
                        index == 0 ? 17 : index - 1, index == 3 ? 18 : index + 1, firstRow);
            }

            this.owner.input.addRegion(624, 16, 164, 38, 3, 3, 0, -1);
            this.owner.input.addRegion(15, 203, 43, 93, 0, 0, -1, 0);
            this.owner.input.addRegion(739, 203, 43, 93, -1, -1, 7, -1, false);
        } else {
            for (int index = 0; index < 16; ++index) {
                // neighbours in the 4x4 grid; edges lead to the arrow buttons
                int left;
                findLeft:
                {
                    // Left-column cells link to 17, or get no link (-1) on the first page, because
                    // there is nothing further back.
                    if (index == 0 || index == 4 || index == 8 || index == 12) {
                        if (this.isFirstPage()) {
                            left = -1;
                            break findLeft;
                        }

                        left = 17;
                        break findLeft;
                    }

                    left = index - 1;
                }

                int right;
                findRight:
                {
                    // Right-column cells link to 18, or get -1 on the last page.
                    if (index == 3 || index == 7 || index == 11 || index == 15) {
                        if (this.isLastPage()) {
                            right = -1;
                            break findRight;
                        }

                        right = 18;
                        break findRight;
                    }

                    right = index + 1;
                }

                int up;
                int down;
                findVertical:
                {
                    // Both the top and bottom rows link vertically to 16. For example, index 13 is
                    // in row 3, so up is 9 and down is 16; index 2 has up 16 and down 6.
                    int row = index / 4;
                    if (row == 0) {
                        up = 16;
                    } else {
                        up = index - 4;
                    }

                    if (row == 3) {
                        down = 16;
                        break findVertical;
                    }

                    down = index + 4;
                }

                this.owner.input.addRegion(index % 4 * 155 + 99, index / 4 * 85 + 71, 137, 84, up,
                        down, left, right);
            }

            this.owner.input.addRegion(624, 16, 164, 38, 9, 3, 0, -1);
            this.owner.input.addRegion(15, 203, 43, 93, 0, 12, -1, 4);
            this.owner.input.addRegion(739, 203, 43, 93, 16, 16, 7, -1);
        }
    }

    /**
     * Settling on the last page sets sprite 4 to alpha 0, makes sprite 5 opaque, and starts the
     * 4/5 fade.
     */
    public final void onPageSettled(int page) {
        super.onPageSettled(page);
        Sprite sprite;
        if (page == this.getPageCount() - 1) {
            sprite = this.owner.textures.sprites[4];
            sprite.setAlpha(0);
            sprite.setEnabled(true);
            sprite = this.owner.textures.sprites[5];
            sprite.setAlpha(255);
            sprite.setEnabled(false);
            this.fadeRatio = 0.0F;
            this.fadeStep = 0;
            this.fadingIn = true;
        } else if (this.isFirstPage() && page != 0) {
            sprite = this.owner.textures.sprites[2];
            sprite.setAlpha(255);
            sprite.setEnabled(true);
            sprite = this.owner.textures.sprites[3];
            sprite.setAlpha(255);
            sprite.setEnabled(false);
            this.fadeRatio2 = 0.0F;
            this.fadeStep2 = 0;
            this.fadingOut = true;
        }

    }
}
