/*
 * Adds sprite fades and input regions to a page scroller for the host scene. onPageChange and
 * onPageSettled start a fade by zeroing a frame counter and raising fadingIn, which drives sprites
 * 9 and 10, or fadingOut, which drives sprites 7 and 8. handleInput advances each running fade one
 * frame per call. updatePageStates sets resting alpha only for sprites with no fade running, and
 * onScrollBegin rebuilds host.input's regions for the page being shown.
 */
package jp.co.sellenix.clannad.billing;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.util.ButtonNavigator;
import jp.co.sellenix.clannad.sprite.PageScroller;

/** Page scroller with fade transitions. */
final class ButtonFadeController extends PageScroller {
    final MusicModeScene host;
    boolean         hidden = false;
    float           fadeProgress = 0.0f;
    int             fadeFrame = 0;
    float           fadeProgressAlt = 0.0f;
    int             fadeFrameAlt = 0;
    boolean         fadingIn = false;
    boolean         fadingOut = false;
    /**
     * Frame count that AppState.fpsToFrameCount returns for 500; every fade lasts this many steps.
     */
    final int       fadeDuration;

    ButtonFadeController(MusicModeScene host) {
    	super();
    	this.host = host; 
        fadeDuration = AppState.fpsToFrameCount(500);
    }

    @Override
    public final int handleInput(ButtonNavigator input)
    {
        final int res = super.handleInput(input);
        
        // With fadeDuration 30 and fadeFrame 15, progress is 0.5: on page 4 sprites 9 and 10 drop
        // to 255 - 127 = 128, while on other pages sprite 9 rises to 127.
        if (fadingIn) {
        	if (pageIndex == 4) {
	            fadeProgress = (float)fadeFrame * 1.0f / (float)fadeDuration;
	            host.spriteSheet.sprites[9].setAlpha(255 - (int)(fadeProgress * 255.0f));
	            host.spriteSheet.sprites[10].setAlpha(255 - (int)(fadeProgress * 255.0f));
	            fadeFrame++;
	            // The test is > rather than >=, so a fade takes fadeDuration + 1 calls and its
	            // last step reaches exactly 0 or 255.
	            if (fadeFrame > fadeDuration)
	                fadingIn = false;
        	} else {
	            fadeProgress = (float)fadeFrame * 1.0f / (float)fadeDuration;
	            host.spriteSheet.sprites[9].setAlpha((int)(fadeProgress * 255.0f));
	            fadeFrame++;
	            if (fadeFrame > fadeDuration)
	                fadingIn = false;
        	}
        }
        if (fadingOut) {
        	// Page 0 fades sprites 7 and 8 from opaque to clear; any other page brings sprite 7 up
        	// from clear.
        	if (pageIndex == 0) {
                fadeProgressAlt = (float)fadeFrameAlt * 1.0f / (float)fadeDuration;
                host.spriteSheet.sprites[7].setAlpha(255 - (int)(fadeProgressAlt * 255.0f));
                host.spriteSheet.sprites[8].setAlpha(255 - (int)(fadeProgressAlt * 255.0f));
        	} else {
                fadeProgressAlt = (float)fadeFrameAlt * 1.0f / (float)fadeDuration;
                host.spriteSheet.sprites[7].setAlpha((int)(fadeProgressAlt * 255.0f));
        	}
            fadeFrameAlt++;
            if (fadeFrameAlt > fadeDuration) 
                fadingOut = false;
        }
        return res;
    }

    @Override
    protected final void updatePageStates() {
        super.updatePageStates();
        // Sprites under a running fade are skipped so their alpha isn't snapped in mid-animation.
        if (!fadingIn) {
            if (isLastPage()) {
            	host.spriteSheet.sprites[9].setAlpha(0);
            	host.spriteSheet.sprites[10].setEnabled(false);
            } else {
                host.spriteSheet.sprites[9].setAlpha(255);
                host.spriteSheet.sprites[10].setAlpha(255);
                host.spriteSheet.sprites[10].setEnabled(false);
            }
        }
        if (!fadingOut) {
        	if (isFirstPage()) {
        		host.spriteSheet.sprites[7].setAlpha(255);
        		host.spriteSheet.sprites[7].setEnabled(false);
        		host.spriteSheet.sprites[8].setEnabled(false);
        	} else {
        		host.spriteSheet.sprites[7].setAlpha(255);
        		host.spriteSheet.sprites[7].setEnabled(true);
        		host.spriteSheet.sprites[8].setAlpha(255);
        		host.spriteSheet.sprites[8].setEnabled(false);
        	}
        	
        }
        // The input selection is cleared after every state update.
        host.input.select(-1);
    }

    @Override
    public final void onPageChange(int pageIndex) {
        super.onPageChange(pageIndex);
        // The last page starts sprite 9's fade from frame 0; page 0 instead sets sprite 7 to alpha
        // 0 and starts the 7/8 fade.
        if (isLastPage()) {
            host.spriteSheet.sprites[10].setEnabled(false);
            fadeFrame = 0;
            fadeProgress = 0.0f;
            fadingIn = true;
        } else {
        	if (pageIndex == 0) {
	            host.spriteSheet.sprites[7].setAlpha(0);
	            host.spriteSheet.sprites[7].setEnabled(true);
	            host.spriteSheet.sprites[8].setAlpha(255);
	            host.spriteSheet.sprites[8].setEnabled(false);
	            fadeProgressAlt = 0.0f;
	            fadeFrameAlt = 0;
	            fadingOut = true;
        	}
        }
    }

    @Override
    public final void onScrollBegin() {
        host.input.clear();
        // Page 4 adds five slots, the top button, five zero-size disabled placeholders, and then
        // 戻る and 次へ. That is 13 regions, the same count as other pages, so the last two keep the
        // same positions. Its slots sit at y 88, 230 and 301 on the left and at y 230 and 301 on
        // the right.
        if (pageIndex == 4) {
            for (int i = 0; i < 5; ++i) {
                if (i >= 3) {
                    host.input.addRegion(402, (i - 1) * 71 + 88, 319, 38, 
                    		i == 3 ? 5 : i - 1, i == 4 ? 3 : i + 1, i - 2, i - 2);
                } else if (i == 0) {
                    host.input.addRegion(78, 88, 319, 38, 5, 1, 11, 5);
                } else {
                    host.input.addRegion(78, i * 71 + 159, 319, 38, i - 1, i == 2 ? 5 : i + 1, 11, i + 2);
                }
            }
            host.input.addRegion(624, 16, 164, 38, 5, 0, 0, -1);
            for (int i = 0; i < 5; ++i) {
                host.input.addRegion(0, 0, 0, 0, -1, -1, -1, -1, false);
            }
            host.input.addRegion(15, 203, 43, 93, -1, -1, -1, 1); // 戻る
            host.input.addRegion(739, 203, 43, 93, -1, -1, -1, -1, false); // 次へ
        } else {
            // Other pages use two columns of five 319×38 slots at x 78 and 402, with rows 71 apart
            // from y 88 down to y 372.
            for (int i = 0; i < 10; ++i) {
                if (i >= 5) {
                    final int sprite = isLastPage() ? i - 5 : 12;
                    host.input.addRegion(402, (i - 5) * 71 + 88, 319, 38,
                            i == 5 ? 10 : i - 1, i == 9 ? 10 : i + 1, i - 5, sprite);
                } else {
                	final int sprite = isFirstPage() ? i + 5 : 11;
                    host.input.addRegion(78, i * 71 + 88, 319, 38, i == 0 ? 10 : i - 1,
                            i == 4 ? 10 : i + 1, sprite, i + 5);
                }
            }
            host.input.addRegion(624, 16, 164, 38, 9, 0, 0, -1);
            // 戻る is enabled only off the first page.
            host.input.addRegion(15, 203, 43, 93, -1, -1, -1, 2, !isFirstPage() ); // 戻る
            host.input.addRegion(739, 203, 43, 93, -1, -1, 7, -1); // 次へ
        }
    }

    @Override
    public final void onPageSettled(int pageIndex)
    {
        super.onPageSettled(pageIndex);
        // Settling on the last page restarts the fade even if onPageChange already started it,
        // beginning from sprite 9 at alpha 0 and sprite 10 opaque.
        if (pageIndex == getPageCount() - 1) {
        	host.spriteSheet.sprites[9].setAlpha(0);
        	host.spriteSheet.sprites[9].setEnabled(true);
        	host.spriteSheet.sprites[10].setAlpha(255);
        	host.spriteSheet.sprites[10].setEnabled(false);
            fadeProgress = 0.0f;
            fadeFrame = 0;
            fadingIn = true;
        } else if (isFirstPage()) {
            // The 7/8 fade restarts only when isFirstPage holds but the settled index is not 0.
            if (pageIndex != 0 ) {
	        	host.spriteSheet.sprites[7].setAlpha(255);
	        	host.spriteSheet.sprites[7].setEnabled(true);
	        	host.spriteSheet.sprites[8].setAlpha(255);
	        	host.spriteSheet.sprites[8].setEnabled(false);
	            fadeProgressAlt = 0.0f;
	            fadeFrameAlt = 0;
	            fadingOut = true;
            } 
        }
    }
}
