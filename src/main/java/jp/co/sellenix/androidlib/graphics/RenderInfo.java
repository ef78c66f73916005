/*
 * Holds the pixel offsets and scale factor that a RenderDevice uses to place its design area
 * within the window.
 */
package jp.co.sellenix.androidlib.graphics;

/*!
 * \brief 初期設定時取得情報クラス
 */
public final class RenderInfo {

	final RenderDevice owner;

	public int offsetY;
	
	public int offsetX;
	
	public float scale;

	/*!
	 * \brief コンストラクター
	 */
	public RenderInfo(RenderDevice owner) {
		this.owner = owner;
		this.offsetY  = 0;
		this.offsetX  = 0;
		this.scale    = 1.0f;
	}
	
}
