/*
 * Touch handler for one page arrow: a touch scrolls the owner's list one page back or forward and
 * starts a short timer, advanced by release calls, during which the given highlight sprite is
 * shown.
 */
package jp.co.sellenix.clannad.billing;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.clannad.sprite.Sprite;

final class PageArrowButton extends Sprite {
	boolean forward;
	boolean playing;
	int elapsed;
	jp.co.sellenix.androidlib.graphics.Sprite highlight;
	final MusicModeScene owner;

	PageArrowButton(final MusicModeScene owner, final int posX, final int clipYPos, final boolean forward,  final jp.co.sellenix.androidlib.graphics.Sprite hlRef) {
		// The y of 203 and size of 43 by 93 match the arrow sprites the scene draws.
		super(posX, 203, 43, 93,
				true, clipYPos);
		playing = false;
		elapsed = 0;
		highlight = null;
		this.owner = owner;

		this.forward = forward;

		highlight = hlRef;
		elapsed = 0;
	}

	@Override
	public final void reset() {
		super.reset();
		highlight = null;
	}
	
	@Override
	public final void onTouched(int x, int y) {
		if (forward) {
			owner.list.scrollToNext(false); // scroll
		}
		else {
			owner.list.scrollToPrev(false); // scroll
		}

		playing = true; // start animation control
		elapsed = 0;
	}

	@Override
	public final void release() {
		super.release();
		// Time control for highlight image
		if (playing) {
			// Each release call while the timer runs shows the highlight and counts one; past the
			// frame count for 120, the highlight is hidden and the timer stops.
			final int ARROW_MOTION_SPAN = AppState.fpsToFrameCount(120);

			highlight.setEnabled(true);

			elapsed++;
			if (elapsed > ARROW_MOTION_SPAN) {
				// End animation			
				playing = false; // stop animation control
				highlight.setEnabled(false);
			}
		}

		return;
	}
}
