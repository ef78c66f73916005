/*
 * One track button in the music screen: it places its title strip and a thin underline from its
 * track index, is active only for unlocked tracks, and on touch starts the track and records it in
 * the owning MusicModeScene. The underline sprite follows the button's visibility and movement
 * through the overridden visibility and move callbacks.
 */
package jp.co.sellenix.clannad.billing;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.ColorRGBA;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.clannad.sprite.ImageSprite;
import jp.co.sellenix.clannad.sprite.ResourceEntry;

final class MusicTrackButton extends ImageSprite {
	private ResourceEntry track;
	final MusicModeScene owner;
	jp.co.sellenix.androidlib.graphics.Sprite overlay;
	/**
	 * Unscrolled underline position; the move callbacks add moveX and moveY to it.
	 */
	int originX;
	int originY;
	
	public MusicTrackButton(final MusicModeScene owner, final int trackID, final int layerIDBase, final Texture bitmap_parts, final ResourceEntry musicTrack) {
		super(new jp.co.sellenix.androidlib.graphics.Sprite(), trackID);
		track = null;
		overlay = null;
		originX = 0;
		originY = 0;

		this.owner = owner;

		final int originPosX, originPosY;
		// The track index splits into page (trackID / 10) and slot (trackID % 10); 43 gives page
		// 4, slot 3.
		originPosX = (int) (trackID / 10);
		originPosY = (int) (trackID - originPosX * 10);

		// Page 4 is the last page and uses the scene's buttonPositions: slot 3 gives 409, 233,
		// with the underline 35 pixels lower at 268.
		if (originPosX == 4) {
			final ColorRGBA clipRect = this.owner.thumbRegions[trackID];
			jp.co.sellenix.androidlib.graphics.Sprite img = this.image;
			img.setTexture(bitmap_parts, layerIDBase);
			img.setPosition(MusicModeScene.buttonPositions[originPosY * 2], MusicModeScene.buttonPositions[originPosY * 2 + 1]);
			img.setClip(clipRect.red, clipRect.green, clipRect.blue, clipRect.alpha);
			img.setSize(clipRect.blue, clipRect.alpha);
			img.setEnabled(false);

			img = new jp.co.sellenix.androidlib.graphics.Sprite();
			img.setTexture(bitmap_parts, layerIDBase);
			img.setPosition(MusicModeScene.buttonPositions[originPosY * 2], MusicModeScene.buttonPositions[originPosY * 2 + 1] + 35);
			img.setClip(1, 469, 306, 3);
			img.setSize(306, 3);
			img.setEnabled(false);
			overlay = img;
			originX = MusicModeScene.buttonPositions[originPosY * 2];
			originY = MusicModeScene.buttonPositions[originPosY * 2 + 1] + 35;
		}
		else {
			// x position
			final int posX = (int)((originPosY / 5 == 0) ? 85 : 409);
			// y position
			final int posY = (int)(((originPosY % 5) * 71) + 91);

			final ColorRGBA clipRect = this.owner.thumbRegions[trackID];
			jp.co.sellenix.androidlib.graphics.Sprite img = this.image;
			img.setTexture(bitmap_parts, layerIDBase);
			img.setPosition(posX, posY);
			img.setClip(clipRect.red, clipRect.green, clipRect.blue, clipRect.alpha);
			img.setSize(clipRect.blue, clipRect.alpha);
			img.setEnabled(false);

			img = new jp.co.sellenix.androidlib.graphics.Sprite();
			img.setTexture(bitmap_parts, layerIDBase);
			img.setPosition((int)((originPosY / 5 == 0) ? 85 : 409),
					(int) ((originPosY % 5) * 71 + 126));
			img.setClip(1, 469, 306, 3);
			img.setSize(306, 3);
			img.setEnabled(false);
			overlay = img;
			originX = (int) ((originPosY / 5 == 0) ? 85 : 409);
			originY = (int) ((originPosY % 5) * 71 + 126);
		}

		rebase();

		track = musicTrack;
		// Tracks whose unlock flag was unset are made inactive.
		if (track.isEnabled()) {
			setActive(true);
		}
		else {
			setActive(false);
		}

		return;
	}

	@Override
	public final void reset() {
		super.reset();

		if (overlay != null) {
			overlay.release();
			overlay = null;
		}
	}

	@Override
	public final void onTouched(int xPos, int yPos) {
		super.onTouched(xPos, yPos);

		// Play sound
		String fileName = track.getName();
		// A touch on BGM32A plays BGM32B instead once the owner's file list has that flag set.
		if ("bgm/BGM32A.ogg".compareTo(fileName) == 0) {
			if (owner.soundManager.checkFlag("bgm/BGM32B.ogg")) {
				fileName = "bgm/BGM32B.ogg";
			}
		}

		AppState.soundManager.playBgm(fileName);
		owner.currentBgmName = fileName;
		// Recording the index lets the scene's loop show this track's title strip.
		owner.currentIndex = getId();

		return;
	}

	@Override
	public final void onVisibilityChanged(boolean enabled) {
		// Locked tracks keep their image hidden whatever state is asked for, while the underline
		// still follows the requested state.
		if (!track.isEnabled()) {
			super.onVisibilityChanged(false);
		} else {
			super.onVisibilityChanged(enabled);
		}

		if (overlay != null) {
			overlay.setEnabled(enabled);
		}
	}

	@Override
	public final void onMoved(float offsetX, float offsetY) {
		super.onMoved(offsetX, offsetY);

		if (overlay != null) {
			// Keeps the underline at its origin plus the current move offset.
			overlay.setPosition((int) (originX + moveX),
					(int) (originY + moveY));
		}

		return;
	}

	@Override
	protected final void onTranslated(float posX, float posY) {
		super.onTranslated(posX, posY);

		if (overlay != null) {
			overlay.setPosition((int) (originX + moveX),
					(int) (originY + moveY));
		}

		return;
	}
}
