/*
 * Holds a slice of sprites and applies movement, visibility, release and translation to each of
 * them in turn. A group built by the no-argument constructor has no list, so move, setVisible,
 * triggerAt, releaseAll, setTranslationX and clear return without effect. clear resets each sprite
 * and then drops the list, returning the group to that state.
 */
package jp.co.sellenix.clannad.sprite;

import java.util.ArrayList;

public final class SpriteGroup
{
	protected ArrayList sprites = null;

	public int originX = 0;
	public int originY = 0;
	public int current;
	public int last;

	public SpriteGroup() {
		this.sprites = null;
		this.current = 0;
		this.last = 0;
	}

	public SpriteGroup(Sprite[] all, int start, int count, int originX)
	{
		this.sprites = new ArrayList();

		int length = all.length;
		int end = start + count;

		if (length < end) {
			System.out.println("IndexOver" + end + " All" + length);
		}

		// Null entries in the range are skipped, so the group can hold fewer than count sprites.
		for (int i = start; i < end; i++) {
			if (all[i] != null) {
				this.sprites.add(all[i]);
			}
		}
		this.current = 0;
		this.last = 0;
		this.originX = originX;

		// Places each gathered sprite at originX horizontally and 0 vertically.
		setTranslationX(0);
	}

	public final void clear() {
		if (this.sprites != null) {
			int length = this.sprites.size();
			for (int i = 0; i < length; i++) {
				((Sprite)this.sprites.get(i)).reset();
			}
		}
		else {
			return;
		}this.sprites.clear();
		this.sprites = null;
	}

	public final void move(float dx, float dy) {
		if (this.sprites == null)
			return;
		int length = this.sprites.size();
		for (int i = 0; i < length; i++)
			((Sprite)this.sprites.get(i)).move(dx, dy);
	}

	public final void setVisible(boolean active) {
		if (this.sprites != null) {
			int length = this.sprites.size();
			for (int i = 0; i < length; i++)
				((Sprite)this.sprites.get(i)).onVisibilityChanged(active);
		}
	}

	public final boolean triggerAt(int index) {
		Sprite sprite = null;
		// An index past the end returns false and does nothing.
		if ((this.sprites != null) && (this.sprites.size() > index)) {
			sprite = (Sprite)this.sprites.get(index);
		}
		if (sprite != null) {
			sprite.applyTransform();
			return true;
		}
		return false;
	}

	public final boolean add(Sprite sprite) {
		if (sprite == null) {
			return false;
		}
		// New sprites are translated to the group origin before joining, which matches
		// setTranslationX(0).
		sprite.setTranslation(this.originX, 0.0F);
		this.sprites.add(sprite);
		return true;
	}

	public final void releaseAll() {
		if (this.sprites == null)
			return;
		int length = this.sprites.size();
		for (int i = 0; i < length; i++)
			((Sprite)this.sprites.get(i)).release();
	}

	/**
	 * The offset is relative to originX: origin 100 with offset 20 moves every sprite to x 120, y
	 * 0.
	 */
	public final void setTranslationX(int offsetX) {
		if (this.sprites == null)
			return;
		int length = this.sprites.size();
		for (int i = 0; i < length; i++)
			((Sprite)this.sprites.get(i)).setTranslation(this.originX + offsetX, 0.0F);
	}
}
