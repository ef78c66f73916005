/*
 * Renderer that draws each frame by calling AppState.onDrawFrame and counts frames per one-second
 * window to publish the FPS. On surface creation it stores the GL object in AppState and clears
 * the GL state cache. On a size change it sets up the viewport, clears the cache again, and in
 * debug mode rebuilds a text label.
 */
package jp.co.sellenix.androidlib;

import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.androidlib.graphics.GLStateCache;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.TextArea;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * 描画処理を行うレンダラー
 *
 */
public final class GlRenderer implements Renderer
{
	/**
	 * Becomes true after the first onDrawFrame call and stays true.
	 */
	public boolean		drawn = false;
	GlSurfaceView		view;
	int					frameCount = 0;
	/**
	 * Start of the current one-second FPS window, in milliseconds.
	 */
	long				lastTime = System.currentTimeMillis ();
	int					fps = 0;
	private static TextArea fpsLabel = null;

	public GlRenderer (GlSurfaceView view) {
		this.view = view;
	}

	public final void release () {
		this.view = null;
	}

	@Override
	public final void onDrawFrame (final GL10 gl)
	{
		AppState.onDrawFrame (gl);
		drawn = true;

		final long now = System.currentTimeMillis ();

		if (frameCount < Long.MAX_VALUE) {
			frameCount++;
		} else {
			frameCount = 0;
		}

		// Once at least 1000 ms have passed, the frames counted become the FPS and the window
		// restarts; 60 draws within 1003 ms give 60.
		if ((now - lastTime) >= 1000) {
			lastTime = now;
			fps = frameCount;
			frameCount = 0;

			AppState.lastFps = fps;

			if (AppState.logFps) {
				Logger.debug ("FPS (" + fps + ") FrameCount(" + AppState.frameCount + ") SpriteNum(" + AppState.spriteManager.getDrawCount () + ") Max SpriteVBO(" + Sprite.maxBufferId + ") UseJavaHeap(" + DeviceInfo.getHeapUsagePercent () + "%) OS_UI:" + AppState.isUiActive ());
			}
		}
	}

	@Override
	public final void onSurfaceChanged2 (final GL10 gl, final int width, final int height) {
		Logger.debug ("GLRender::onSurfaceChanged(" + width + ", " + height + ")");
		AppState.viewport.setupViewport (gl, width, height);
		GLStateCache.reset ();

		// Any previous label is released before being replaced; a new label is created only in
		// debug mode.
		if (fpsLabel != null) {
			fpsLabel.release ();
		}
		fpsLabel = null;
		if (AppState.debugMode) {
			int dw = AppState.viewport.getDesignWidth ();
			int dh = AppState.viewport.getDesignHeight ();
			fpsLabel = new TextArea (22, 0, 0, dw, dh);
			fpsLabel.setText ("ＤｅｂｕｇＭｏｄｅ");
			fpsLabel.setFontSize (49);
			fpsLabel.setAllCharAlpha (0xFF);
			fpsLabel.setEnabled (true);
		}
	}

	@Override
	public final void onSurfaceCreated2 (final GL10 gl)
	{
		Logger.debug ("GLRender::onSurfaceCreated(.....)");
		// Published so that other code can reach the current GL object; the cached GL state is
		// cleared on every surface creation.
		AppState.gl = gl;

		/*
		 * GLステートキャッシュ初期化
		 */
		GLStateCache.reset ();

		/* OpenGLの拡張機能一覧を出力 */
		Logger.debug (gl.glGetString(GL10.GL_EXTENSIONS));
	}
}
