/*
 * One snapshot of a TextArea's placement, scale, drawn character count and dirty bits; TextArea
 * holds a pending copy and a render copy, merged in onUpdate.
 */
package jp.co.sellenix.androidlib.graphics;

final class TextAreaState
{
	final TextArea owner;
	public TextAreaState(TextArea owner)
	{
		this.owner = owner;
		reset();
	}
	/**
	 * テクストエリアの表示開始場所
	 */
	volatile int originX;
	volatile int originY;
	volatile int offsetX;
	volatile int offsetY;
	volatile float scaleX;
	volatile float scaleY;
	/**
	 * 変更フラグ (1:色, 2:頂点・UV, 4:位置・行列)
	 */
	volatile int dirtyFlags;
	/**
	 * 表示する文字数
	 */
	volatile int visibleCount;
	public final void reset()
	{
		originX = originY = offsetX = offsetY = 0;
		scaleX = scaleY = 1.0f;
		dirtyFlags = 0;
		visibleCount = 0;
	}
}
