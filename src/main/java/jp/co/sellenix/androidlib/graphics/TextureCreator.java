/*
 * Uploads a prepared pixel buffer into a Texture on the GL side, then returns itself to a pool and
 * wakes threads waiting on that texture. setBufferSource sets the upload and marks it loadable;
 * setFileSource or setBitmapSource record where the buffer can be refilled. prepare refills the
 * buffer when Texture.loadState is not 1, then uploads, while holding Texture.LOCK. execute runs
 * after prepare and reports the result.
 */
package jp.co.sellenix.androidlib.graphics;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Stack;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.util.Logger;

public final class TextureCreator extends GLTask
{
	public TextureCreator()
	{
		super();
		clearFields();
	}

	/**
	 * File mode needs a ByteBuffer and bitmap mode an IntBuffer; a type mismatch, any other mode,
	 * or any exception returns false.
	 */
	private boolean reloadInto(Buffer dst)
	{
		boolean b = false;
		try {
			if (loadMode == LOAD_MODE_FILE) {
				if (dst instanceof ByteBuffer) {
					b = texture.readFromAsset((ByteBuffer) dst, path, srcWidth, srcHeight, bytes);
				} else {
					Logger.error("TextureCreater.execReLoad：dstがByteBufferじゃない");
					b = false;
				}
			} else if (loadMode == LOAD_MODE_BITMAP) {
				if (dst instanceof IntBuffer) {
					texture.copyBitmapToBuffer((IntBuffer) dst, bitmapWidth, bitmap, bitmapX,
							bitmapY, bitmapWidth, bitmapHeight);
					b = true;
				} else {
					Logger.error("TextureCreater.execReLoad：dstがIntBufferじゃない");
					b = false;
				}
			} else {
				b = false;
			}
		} catch (Exception e) {
			b = false;
		}

		if (AppState.debugMode) {
			if (b) {
				Logger.info("テクスチャ作成用のテンポラリ再作成が成功");
			} else {
				Logger.error("テクスチャ作成用のテンポラリ再作成が失敗");
			}
		}
		return b;
	}

	private void clearFields()
	{
		pool = null;
		texture = null;
		data = null;
		format = 0;
		texWidth = 0;
		texHeight = 0;
		loaded = false;
		loadMode = 0;
		path = null;
		bytes = null;
		srcHeight = 0;
		srcWidth = 0;
		bitmap = null;
		bitmapY = 0;
		bitmapX = 0;
		bitmapWidth = 0;
		bitmapHeight = 0;
	}

	@Override
	protected final void prepare()
	{
		if (texture == null) {
			loaded = false;
			return;
		}

		synchronized (Texture.LOCK) {
			try {
				// When a buffer exists and loadState is not 1, the buffer is refilled from the
				// recorded source first; a failed refill leaves loaded false and skips the upload.
				if (data != null && Texture.loadState != 1) {
					Logger.error("テンポラリの中身がリストア処理によって書き換えられてるから、ファイルから読み直しが必要だ");
					loaded = reloadInto(data);
				}
				if (loaded)
					loaded = texture.uploadTexture(AppState.gl, data, format, texWidth, texHeight);
			} catch (Exception e) {
				loaded = false;
				if (AppState.debugMode) {
					Logger.error("TextureCreater::runImp内で例外");
					e.printStackTrace();
				}
			}
		}
	}

	private static final int LOAD_MODE_OWNED = 0x0000;
	private static final int LOAD_MODE_FILE = 0x0001;
	private static final int LOAD_MODE_BITMAP = 0x0002;
	private boolean loaded = false;
	private int loadMode = LOAD_MODE_OWNED;
	private String path = null;
	private byte[] bytes = null;
	private int srcWidth = 0;
	private int srcHeight = 0;
	public final void setBitmapSource(Bitmap bmp, byte[] tmp, int x, int y, int w, int h)
	{
		loadMode = LOAD_MODE_BITMAP;
		bitmap = bmp;
		bytes = tmp;
		bitmapX = x;
		bitmapY = y;
		bitmapWidth = w;
		bitmapHeight = h;
	}

	public final void setFileSource(String file, byte[] theBytes, int width, int height)
	{
		loadMode = LOAD_MODE_FILE;
		path = file;
		bytes = theBytes;
		srcWidth = width;
		srcHeight = height;
	}

	private Bitmap bitmap = null;
	private int bitmapX = 0;
	private int bitmapY = 0;
	private int bitmapWidth = 0;
	private int bitmapHeight = 0;
	private int format;
	private int texWidth;
	private int texHeight;
	private Stack pool;
	private Texture texture;
	private Buffer data;

	public final void setBufferSource(Texture theteture, Buffer theData, int theformat, int texWidth,
			int texHeight, Stack thePool)
	{
		this.texture = theteture;
		this.data = theData;
		this.format = theformat;
		this.texWidth = texWidth;
		this.texHeight = texHeight;
		this.pool = thePool;
		// Marks the task loadable; prepare replaces this with the real upload result.
		this.loaded = true;
	}

	@Override
	public final void execute()
	{
		// Texture and result are read before clearFields wipes them.
		Texture cachedTexture = texture;
		boolean isSuccess = loaded;

		if (pool != null) {
			// Push and clear share the pool lock, so a thread taking this task from the pool never
			// sees old fields.
			synchronized (pool) {
				pool.push(this);
				clearFields();
			}
		} else {
			clearFields();
		}

		if (cachedTexture == null)
			return;

		synchronized (cachedTexture) {
			// markLoaded gets the negated result, so a failed upload passes true; notifyAll wakes
			// threads waiting on the texture's monitor.
			cachedTexture.markLoaded(!isSuccess);
			cachedTexture.notifyAll();
		}
	}
}
