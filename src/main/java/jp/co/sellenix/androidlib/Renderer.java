package jp.co.sellenix.androidlib;

import javax.microedition.khronos.opengles.GL10;

/**
 * 描画スレッドから呼ばれるレンダラー
 *
 */
public interface Renderer {

	/**
	 * EGLコンテキストが作られた直後に呼ばれる
	 */
	void onSurfaceCreated2 (GL10 gl);

	/**
	 * サーフェスが作られた時とサイズが変わった時に呼ばれる
	 */
	void onSurfaceChanged2 (GL10 gl, int width, int height);

	/**
	 * 毎フレーム呼ばれる
	 */
	void onDrawFrame (GL10 gl);
}
