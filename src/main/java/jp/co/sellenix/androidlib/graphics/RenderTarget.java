package jp.co.sellenix.androidlib.graphics;

/*!
 * \brief 描画ターゲット種類
 */
public enum RenderTarget {

	/*!
	 * \brief 通常の描画
	 */
	Normal,

	/*!
	 * \brief オフスクリーン描画
	 */
	Offscreen,

}
