/*
 * Per-character slot of a TextArea: font-cache UV rectangle, held character, active cache
 * reference flag and alpha 0-255.
 */
package jp.co.sellenix.androidlib.graphics;

/**
 * フォントキャッシュで実現してる文字のUV
 * 
 */
final class GlyphCell
{
	final TextArea owner;
	float[] uv;
	boolean active;
	char character;
	// alpha 透明度ちゃん
	short alpha;

	GlyphCell(TextArea owner)
	{
		this.owner = owner;
		uv = new float[4];
		active = false;
		character = '\0';
		alpha = 0;
	}
}
