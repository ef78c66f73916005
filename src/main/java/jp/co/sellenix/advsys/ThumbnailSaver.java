/*
 * Renders the current sprites offscreen, scaled to fit 208 by 112, reads the pixels back and
 * writes them as a PNG to filePath. setup stores the GL handle, the path (or defaultPath when the
 * path is null) and the depth offset, and it clears enabled and saved. prepare does the work only
 * when gl is the one held in AppState, and it sets saved to report whether the file was written
 * and closed.
 */
package jp.co.sellenix.advsys;

import android.graphics.Bitmap;
import android.opengl.GLES10;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.androidlib.graphics.GLBufferPool;
import jp.co.sellenix.androidlib.graphics.GLTask;
import jp.co.sellenix.androidlib.graphics.RenderTarget;
import jp.co.sellenix.androidlib.util.Logger;

final class ThumbnailSaver extends GLTask
{
	/** デフォルト画像保存先 */
	static public String defaultPath = jp.co.sellenix.androidlib.AppState.sdRootPath + "AdvthumbTest.png";
	/** タスク有効無効フラグ */
	boolean enabled = true;
	/** 保存成功フラグ */
	boolean saved = true;

	/** 描画リソースアクセス */
	GL10 gl = null;
	/** ステンシルマスク値 */
	int stencilMask = 134217727;
	/** ステンシルオフセット値 */
	int offsetValue = 48;
	/** 出力ファイル名フルパス */
	String filePath = defaultPath;

	public ThumbnailSaver()
	{
	}

	@Override
	protected final void prepare()
	{
		if (gl == null) {
			return;
		}
		Logger.debug("サムネイル保存開始: " + filePath);
		if (!(gl != null) || !(gl == jp.co.sellenix.androidlib.AppState.gl)) {
			return;
		}
		int width = jp.co.sellenix.androidlib.AppState.viewport.getDesignWidth();
		int height = jp.co.sellenix.androidlib.AppState.viewport.getDesignHeight();
		// The smaller ratio keeps the aspect ratio. For a 1280 by 720 design, 112/720 beats
		// 208/1280, so the thumbnail is 199 pixels wide and about 112 high, as float truncation
		// may drop a pixel.
		float xratio = Math.min(208.0f / width, 112.0f / height);	// 208:112
		float yratio = xratio;
		int tw = (int)(width * xratio);
		int th = (int)(height * yratio);

		ByteBuffer buffer = GLBufferPool.getOffscreenByteBuffer2(width, height);
		if (buffer != null) {
			RenderTarget orgRt = jp.co.sellenix.androidlib.AppState.viewport.getTarget();
			// The render target, sprite depth range and viewport scale are saved here and restored
			// before the pixels are read, so later frames draw with the original settings.
			jp.co.sellenix.androidlib.AppState.viewport.setTarget(RenderTarget.Offscreen);
			// 補助スプライト状態保存
			int orgvx = jp.co.sellenix.androidlib.AppState.spriteManager.getMaxDepth();
			int orgvy = jp.co.sellenix.androidlib.AppState.spriteManager.getMinDepth();
			jp.co.sellenix.androidlib.AppState.spriteManager.setDepthRange(stencilMask, offsetValue);
			float orgox = jp.co.sellenix.androidlib.AppState.viewport.getScaleX();
			float orgoy = jp.co.sellenix.androidlib.AppState.viewport.getScaleY();

			//-----------------------------------------------
			jp.co.sellenix.androidlib.AppState.viewport.setScale2(xratio, yratio);
			jp.co.sellenix.androidlib.AppState.spriteManager.updateSprites();
			jp.co.sellenix.androidlib.AppState.viewport.beginFrame(gl);
			jp.co.sellenix.androidlib.AppState.spriteManager.draw(gl);
			jp.co.sellenix.androidlib.AppState.viewport.endFrame(gl);
			//-----------------------------------------------

			// 復元
			jp.co.sellenix.androidlib.AppState.viewport.setScale2(orgox, orgoy);
			jp.co.sellenix.androidlib.AppState.spriteManager.setDepthRange(orgvx, orgvy);
			jp.co.sellenix.androidlib.AppState.viewport.setTarget(orgRt);
			//-----------------------------------------------

			GLES10.glReadPixels(0, 0, tw, th,		//Thumbnail height*width
					GLES10.GL_RGBA, GLES10.GL_UNSIGNED_BYTE, buffer);
			// copyPixelsFromBuffer reads from the buffer's current position, so the buffer is
			// rewound first; the second rewind leaves it at zero after this use.
			buffer.position(0);	// 初期化ミスってたらダメなので初期化しておく

			Bitmap bmp = Bitmap.createBitmap(tw, th, Bitmap.Config.ARGB_8888);
			bmp.copyPixelsFromBuffer(buffer);
			Logger.info("SaveThumbTask::copyPixelsFromBuffer " + buffer.position());
			buffer.position(0);		// 初期化ミスってたらダメなので初期化しておく

			FileOutputStream outfs = null;
			try {
				outfs = new FileOutputStream(filePath);
				bmp.compress(Bitmap.CompressFormat.PNG, 100, outfs);
				// saved goes false if the file cannot be opened or if flush or close throws.
				saved = true;
			} catch (FileNotFoundException e) {
				saved = false;
			} finally {
				if (outfs != null) {
					try {
						outfs.flush();
						outfs.close();
					} catch (IOException e) {
						saved = false;
					}
				}
			}

			// Frees the bitmap's pixel memory once the PNG has been written or has failed.
			bmp.recycle();
		}
	}

	/**
	 * サムネイル保存を設定する
	 *
	 * @param gl GLリソースアクセス
	 * @param stencilOffset ステンシルオフセット値
	 * @param path ファイルフルパス
	 */
	public final void setup(GL10 gl, int stencilOffset, String path)
	{
		// Arms the task for a new capture; execute sets enabled again.
		enabled = false;
		saved = false;
		filePath = (path == null) ? defaultPath : path;

		this.gl = gl;
		stencilMask = 134217727;
		offsetValue = stencilOffset;
	}

	@Override
	public final void execute() {
		enabled = true;
	}
}
