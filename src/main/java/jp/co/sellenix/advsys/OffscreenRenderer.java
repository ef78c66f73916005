/*
 * A GL task that redraws the sprite scene with the offscreen render target, reads the pixels back
 * and copies them into the AdvMachine's offscreen texture. start records the GL context, target
 * and options and clears the result flags. prepare does the work and sets finished and success,
 * and execute then publishes failed as the inverse of success. Every path through prepare ends by
 * resetting the stored parameters, so each run needs a new start call.
 */
package jp.co.sellenix.advsys;

import android.opengl.GLES10;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.GLBufferPool;
import jp.co.sellenix.androidlib.graphics.GLTask;
import jp.co.sellenix.androidlib.graphics.RenderTarget;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.util.Logger;

final class OffscreenRenderer extends GLTask {
	//----------------------------------------------------------------
	// フィールド
	//----------------------------------------------------------------
	volatile boolean finished = false;
	/**
	 * Volatile, so writes here are visible to any thread polling finished and failed.
	 */
	volatile boolean failed = false;
	//----------------------------------------------------------------
	// フィールド(private)
	//----------------------------------------------------------------
	private volatile boolean success = false;
	private GL10 gl = null;
	private AdvMachine target = null;
	private int colorMask = 0x07FFFFFF;
	private int sampleCount = 48;
	private boolean needsCapture = false;
	
	//----------------------------------------------------------------
	// メソッド
	//----------------------------------------------------------------
	/**
	 * タスクの実行に必要なパラメータをリセットします。
	 */
	private void reset() {
		this.gl = null;
		this.target = null;
		this.colorMask = 0x07FFFFFF;
		this.sampleCount = 48;
		this.needsCapture = false;
	}
	
	@Override
	protected final void prepare() {
		final long start = System.nanoTime();
		
		try {
			final int w = AppState.viewport.getDesignWidth();
			final int h = AppState.viewport.getDesignHeight();
			final int vw = AppState.viewport.getWindowWidth();
			final int vh = AppState.viewport.getWindowHeight();
			
			// The context stored by start must still be the current AppState.gl. If start was not
			// called or the context changed, the task ends as failed.
			if((gl == null) || (gl != AppState.gl)) {
				this.finished = true;
				this.success = false;
				this.reset();
				return;
			}
			
			final ByteBuffer buff = GLBufferPool.getOffscreenByteBuffer2(w, h);
			
			// Like the other early exits, a missing buffer marks the task finished and
			// unsuccessful and clears its parameters.
			if(buff == null) {
				this.finished = true;
				this.success = false;
				this.reset();
				return;
			}
			
			if(this.target == null) {
				this.finished = true;
				this.success = false;
				this.reset();
				return;
			}
			
			final Texture tx = this.target.getOffscreenTexture();
			if(tx == null) {
				this.finished = true;
				this.success = false;
				this.reset();
				return;
			}
			
			// A window narrower than it is tall aborts the render with an error log.
			if(vw < vh) {
				Logger.error("AdvSys::RenderOffscreen 縦向きでオフスクリーンをレンダリングしようとしているのでエラー");
				this.finished = true;
				this.success = false;
				this.reset();
				return;
			}
			
			//描画先のレンダーターゲットを退避し、オフスクリーンレンダリングモードへ移る
			final RenderTarget rt_saved = AppState.viewport.getTarget();
			AppState.viewport.setTarget(RenderTarget.Offscreen);
			
			if(this.needsCapture) {
				this.target.beginOffscreen();
			}
			
			// The sprite manager's current max and min depth are kept so that the temporary range
			// set from colorMask and sampleCount can be undone after drawing.
			final int clear_color = AppState.spriteManager.getMaxDepth();
			final int depth_opts = AppState.spriteManager.getMinDepth();
			
			AppState.spriteManager.setDepthRange(this.colorMask, this.sampleCount);
			
			// Sprites are updated before the frame so the captured image reflects any change made
			// by beginOffscreen.
			AppState.spriteManager.updateSprites();
			AppState.viewport.beginFrame(gl);
			AppState.spriteManager.draw(gl);
			AppState.viewport.endFrame(gl);
			
			//フレームバッファの内容を読み取る
			GLES10.glReadPixels(0, 0, w, h, GLES10.GL_RGBA, GLES10.GL_UNSIGNED_BYTE, buff);
			// Rewinding to position 0 makes glTexSubImage2D read the pixels from the start of the
			// buffer.
			buff.position(0);
			
			//テクスチャをバインドする
			tx.setTexture2(gl);
			
			//バッファの内容でテクスチャを更新する
			GLES10.glTexSubImage2D(GLES10.GL_TEXTURE_2D, 0, 0, 0, w, h, GLES10.GL_RGBA, GLES10.GL_UNSIGNED_BYTE, buff);
			
			//オフスクリーンレンダリング終了
			if(this.needsCapture) {
				// endOffscreen is paired with beginOffscreen under the same needsCapture test, and
				// the sprites are updated again afterwards.
				this.target.endOffscreen();
				AppState.spriteManager.updateSprites();
			}
			
			AppState.spriteManager.setDepthRange(clear_color, depth_opts);
			
			//描画先のレンダーターゲットを書き戻す
			AppState.viewport.setTarget(rt_saved);
		}
		catch(Throwable e) {
			// On any throwable, the task is marked finished and unsuccessful and its parameters
			// are cleared before the throwable is rethrown.
			this.finished = true;
			this.success = false;
			this.reset();
			throw e;
		}
		
		// Timing is logged only on success, measured from the start of prepare.
		this.finished = true;
		this.success = true;
		this.reset();
		
		Logger.debug("AdvSys::RenderOffscreen "+
				TimeUnit.NANOSECONDS.toMillis(System.nanoTime()-start)+"ms");
	}
	
	public final void start(
			AdvMachine target,
			int sampleCount,
			boolean needsCapture
	) {
		this.gl = AppState.gl;
		this.target = target;
		
		this.colorMask = 0x07FFFFFF;
		// sampleCount becomes the second argument to setDepthRange during prepare, next to
		// colorMask.
		this.sampleCount = sampleCount;
		
		this.needsCapture = needsCapture;

		this.finished = false;
		this.failed = false;
		this.success = false;
	}

	@Override
	public final void execute() {
		// failed is derived from the success left by prepare, so a failed render shows up as
		// failed only once execute has run.
		this.finished = true;
		this.failed = !this.success;
	}
}
