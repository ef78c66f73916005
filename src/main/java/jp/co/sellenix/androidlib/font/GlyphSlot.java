/*
 * Holds one atlas cell's cached character, its reference count, its page, its in-page cell and its
 * absolute texture pixel position.
 */
package jp.co.sellenix.androidlib.font;

final class GlyphSlot {
	final FontCache owner;
	int pageIndex;
	char character;
	short useCount;
	short cellY;
	short cellX;
	short pixelY;
	short pixelX;
	
	GlyphSlot(FontCache owner) {
		super();
		this.owner = owner;
		pageIndex = 0;
		character = 0;
		useCount = 0;
		cellX = cellY = pixelX = pixelY = 0;
	}
}
