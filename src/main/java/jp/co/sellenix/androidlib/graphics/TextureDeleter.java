/*
 * Pooled Runnable that deletes one GL texture name only if its setup context is still AppState.gl,
 * then clears itself and returns to its pool. setup must run before queueing.
 */
package jp.co.sellenix.androidlib.graphics;

import android.opengl.GLES10;

import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.androidlib.AppState;

/**
 * textureの解放用
 * 
 */
public final class TextureDeleter implements Runnable
{
	/**
	 * Shared scratch array for all instances, locked while in use.
	 */
	static int[] nameBuffer = new int[1];
	private GL10 glContext = null;
	private Stack pool = null;
	private int textureId = 0;

	private void clearFields()
	{
		this.glContext = null;
		this.pool = null;
		this.textureId = 0;
	}

	public final void setup(GL10 gl, Stack thePool, int theTextureId)
	{
		this.glContext = gl;
		this.pool = thePool;
		this.textureId = theTextureId;
	}

	@Override
	public final void run()
	{
		if (textureId != 0) {
			if (AppState.gl == glContext) {
				synchronized (nameBuffer) {
					nameBuffer[0] = textureId;
					GLES10.glDeleteTextures(1, nameBuffer, 0);
				}
			}
		}

		if (pool != null) {
			synchronized (pool) {
				pool.push(this);
				clearFields();
			}
		} else {
			clearFields();
		}
	}

}
