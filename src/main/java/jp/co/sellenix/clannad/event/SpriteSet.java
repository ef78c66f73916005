/*
 * Holds a fixed number of Sprite and Texture objects for one scene. The constructor sizes the
 * arrays, createObjects fills the empty entries, and clear releases and drops every object and the
 * slot table. Each method checks that lock exists and synchronizes on it.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.records.RecordTable;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;

public final class SpriteSet {
	public Texture[] textures;
	public Sprite[] sprites;
	/**
	 * Loop bounds for the arrays; both are reset to zero by clear.
	 */
	private int spriteCount;
	private int textureCount;
	private Object lock = null;
	
	public RecordTable[] slots;
	public int slotCount;

	public SpriteSet(int numSprite, int numTexture) {
		textures = null;
		sprites = null;
		spriteCount = 0;
		textureCount = 0;

		slots = null;
		slotCount = 0;

		// Runs before lock is created, so at this point it does nothing.
		clear();

		// A count of zero or less leaves that array null, which every loop checks for.
		if (numSprite > 0) {
			sprites = new Sprite[numSprite];
		}
		if (numTexture > 0) {
			textures = new Texture[numTexture];
		}

		spriteCount = numSprite;
		textureCount = numTexture;
		slotCount = 0;
		lock = new Object();
	}

	public final void createObjects() {
		int i;
		if (lock != null) {
			synchronized (lock) {
				if (sprites != null) {
					for (i = 0; i < spriteCount; i++) {
						// Fills only null entries, so repeated calls keep the existing objects.
						if (sprites[i] == null) {
							sprites[i] = new Sprite();
						}
					}
				}
				if (textures != null) {
					for (i = 0; i < textureCount; i++) {
						if (textures[i] == null) {
							textures[i] = new Texture();
						}
					}
				}
			}
		}
	}

	/**
	 * Releases the sprites but keeps the references, unlike clear.
	 */
	public final void releaseSprites() {
		int i;
		if (lock != null) {
			synchronized (lock) {
				if (sprites != null) {
					for (i = 0; i < spriteCount; i++) {
						if (sprites[i] != null) {
							sprites[i].release();
						}
					}
				}
			}
		}
	}

	public final void releaseTextures() {
		int i;
		if (lock != null) {
			synchronized (lock) {
				if (textures != null) {
					for (i = 0; i < textureCount; i++) {
						if (textures[i] != null) {
							textures[i].waitAndRelease();
						}
					}
				}
			}
		}
	}

	public final void clear() {
		int i;

		if (lock != null) {
			synchronized (lock) {
				if (sprites != null) {
					for (i = 0; i < spriteCount; i++) {
						if (sprites[i] != null) {
							sprites[i].release();
							sprites[i] = null;
						}
					}
					// After clear the arrays are null and the counts are zero. createObjects then
					// does nothing, so callers build a new SpriteSet instead.
					sprites = null;
					spriteCount = 0;
				}

				if (textures != null) {
					for (i = 0; i < textureCount; i++) {
						if (textures[i] != null) {
							textures[i].waitAndRelease();
							textures[i] = null;
						}
					}
					textures = null;
					textureCount = 0;
				}

				if (slots != null) {
					for (i = 0; i < slotCount; i++) {
						if (slots[i] != null) {
							slots[i] = null;
						}
					}
					slots = null;
					slotCount = 0;
				}

			}
		}
	}

}
