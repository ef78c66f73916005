/*
 * Lays out a string into positioned glyph quads, reserves each glyph's UV rectangle in the shared
 * font cache, and draws the quads from one vertex buffer with a single tint and per-character
 * alpha. Setters write into `state` and set dirty bits (1 colour, 2 geometry and UV, 4 transform).
 * onUpdate merges `state` into `renderState` once the font cache is ready. onDraw re-uploads only
 * the buffer regions whose bits are set, then draws. Cells are indexed by layout position, while
 * indexMap maps the index of each character without flag bit 2 to its cell. Methods lock on the
 * instance, and cache access also locks the font cache.
 */
package jp.co.sellenix.androidlib.graphics;

import android.opengl.GLES11;
import android.opengl.Matrix;

import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.font.FontCache;
import jp.co.sellenix.androidlib.util.CharInfo;
import jp.co.sellenix.androidlib.util.Logger;
import jp.co.sellenix.androidlib.util.TextLayout;

public final class TextArea extends GLResource
{
	/**
	 * Set when glyphs were requested from the cache; isReady clears it once the cache is no longer
	 * dirty, and until then onUpdate and the draw are skipped.
	 */
	boolean textPending = false;
	//GL
	private GL10 gl = null;
	/**
	 * Zero means no buffer exists; `gl` records the context that created it so onDraw and
	 * releaseBuffer can tell whether the id still belongs to the current context.
	 */
	private int vertexBufferId = 0;
	/**
	 * 表示できる最大文字数
	 */
	private int capacity = 16;

	/**
	 * Written by the setters on the caller's side; onUpdate copies it into renderState, which is
	 * the only copy onDraw reads.
	 */
	private TextAreaState state = new TextAreaState(this);
	private TextAreaState renderState = new TextAreaState(this);

	//レイアウト情報
	/**
	 * 表示エリアの幅
	 */
	private int width = 0;
	/**
	 * 表示エリアの高さ
	 */
	private int height = 0;
	/**
	 * フォントサイズ
	 */
	private int fontSize = 0;
	/**
	 * 表示されている文字列の描画幅
	 */
	private int textWidth = 0;
	/**
	 * 表示されている文字列の描画高さ
	 */
	private int textHeight = 0;
	/**
	 * Passed to every TextLayout this object creates, so reconfigure keeps the wrapping mode
	 * chosen at construction.
	 */
	private boolean wrapText;

	//DrawState
	private float colorRed = 1.0f;
	/**
	 * Together with colorRed and colorBlue this is one tint for every vertex; setColor divides
	 * 0-255 input by 255, so 128 becomes about 0.502.
	 */
	private float colorGreen = 1.0f;
	private float colorBlue = 1.0f;

	//文字情報
	/**
	 * テキスト全体の表示文字数(レイアウト結果)
	 */
	private int charCount = 0;
	/**
	 * 保持しているテキスト文字列
	 */
	private String text = null;
	/**
	 * この文字列から頂点情報をつくるんだぜ
	 */
	private TextLayout layout = null;

	//キャラクター情報
	/**
	 * 文字描画座標を保持して vbo に書きこみなんしょ
	 */
	private CharInfo[] chars = null;
	/**
	 * フォントキャッシュから該当文字に対応したUV値をひっぱってくる
	 */
	private GlyphCell[] cells = null;
	/**
	 *	文字描画位置(chars)と字描画UV(cells)の逆引き
	 */
	private short[] indexMap = null;

	//Rect
	/**
	 * テクストエリアのクリッピング
	 */
	private boolean clipEnabled = false;

	//Matrix
	/**
	 * モデルMatrix
	 */
	private float[] modelMatrix = new float[16];
	/**
	 * Copy of modelMatrix multiplied onto the current GL matrix in onDraw; no projection is folded
	 * in.
	 */
	private float[] mvpMatrix = new float[16];

	public TextArea(int max, int originX, int originY, int width, int height)
	{
		this(max, originX, originY, width, height, true);
	}
	
	/**
	 * Cells and indexMap are always 256 long, so at most 256 laid-out characters get cells
	 * whatever max is; max only bounds the TextLayout. The initial fontSize is read back from the
	 * layout's line gap.
	 */
	public TextArea(int max, int originX, int originY, int width, int height, boolean wrap)
	{
		cells = new GlyphCell[256];
		for (int i = 0, l = cells.length; i < l; i++) {
			cells[i] = new GlyphCell(this);
		}
		indexMap = new short[256];
		for (int i = 0, l = indexMap.length; i < l; i++) indexMap[i] = -1;
		release();
		this.capacity = max;
		state.originX = originX;
		state.originY = originY;
		state.offsetX = 0;
		state.offsetY = 0;
		state.scaleY = 1.0f;
		state.scaleX = 1.0f;
		this.width = width;
		this.height = height;
		this.wrapText = wrap;
		layout = new TextLayout(width, max, wrapText);
		fontSize = layout.getLineGap();
		register();
	}

	/**
	 * Does nothing unless a parameter differs; otherwise saves each character's alpha through
	 * indexMap, rebuilds the layout, re-sets the same text and writes the alphas back by index.
	 * For example, alphas 255 and 128 on "ab" come back as setCharAlpha(0,255) and
	 * setCharAlpha(1,128). Always returns true.
	 */
	private synchronized boolean reconfigure(int maxc, int originX, int originY,
			int width, int height, int fontSize)
	{
		if (capacity != maxc || state.originX != originX
				|| state.originY != originY || this.width != width
				|| this.height != height || this.fontSize != fontSize) {
			long time = System.nanoTime();

			String alptext = text;
			int count = charCount;
			int[] alphas = null;
			if (count > 0)
				alphas = new int[count];
			if (count > 0 && alphas != null) {
				for (int i = 0; i < count && i < indexMap.length; i++) {
					int n = indexMap[i];
					if (n >= 0 && n < cells.length) {
						alphas[i] = cells[n].alpha;
					} else {
						alphas[i] = 0;
					}
				}
			}

			capacity = maxc;
			state.originX = originX;
			state.originY = originY;
			this.width = width;
			this.height = height;
			this.fontSize = fontSize;

			layout = new TextLayout(width, maxc, wrapText);
			layout.setLineGap(this.fontSize);

			// setText clears all cells, including their alphas, so the restore loop below is what
			// keeps the fade state across a reconfigure.
			setText(alptext);
			if (count > 0 && alphas != null) {
				for (int i = 0; i < count && i < indexMap.length; i++) {
					setCharAlpha(i, alphas[i]);
				}
			}
			// Logged only when the rebuild took at least one whole millisecond.
			time = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - time);
			if (time > 0)
				Logger.debug("TextArea::change() " + time + "ms");
		}

		return true;
	}

	/**
	 * With clipping on, a character counts only if its whole box lies inside 0..width by 0..height
	 * in area coordinates; with width 100, a box at x 95 and width 10 has right edge 105 and is
	 * hidden.
	 */
	private synchronized boolean isVisible(CharInfo cr)
	{
		boolean isVisible = true;
		if (clipEnabled) {
			int left = cr.x;
			int top = cr.y;
			int right = left + cr.width;
			int bottom = top + cr.height;
			isVisible = !(left < 0 || left > width || top < 0 || top > height
					|| right < 0 || right > width || bottom < 0 || bottom > height);
		}
		return isVisible;
	}

	/**
	 * The delete is queued on the surface view only if the current AppState.gl is the context that
	 * made the buffer; otherwise the id is just dropped. Either way the id is zeroed, so the next
	 * geometry pass creates a new buffer.
	 */
	private void releaseBuffer()
	{
		if (vertexBufferId != 0 && AppState.surfaceView != null
				& AppState.gl != null) {
			if (AppState.gl == gl) {
				BufferRecycler task = new BufferRecycler();
				task.setup(gl, vertexBufferId, null);
				AppState.surfaceView.queueEvent2(task);
			}
		}
		vertexBufferId = 0;
		gl = null;
	}

	/**
	 * Besides freeing the buffer, clears text and cache references and drops the layout, so
	 * setText and appendText return false until reconfigure builds a new layout.
	 */
	@Override
	public final void onRelease()
	{
		releaseBuffer();
		state.reset();
		renderState.reset();

		height = 0;
		width = 0;

		clear();
		layout = null;
	}

	/**
	 * 
	 * @param index
	 *            文字位置
	 * @param alpha
	 *            0-255
	 */
	public final synchronized void setCharAlpha(int index, int alpha)
	{
		// The index counts only characters without flag bit 2 and is mapped to a cell through
		// indexMap; indexes of 256 or more and unmapped slots holding -1 are ignored. Alpha is
		// clamped to 0..255, and the colour bit is set only when a value actually changes.
		if (index < indexMap.length) {
			int cellIndex = indexMap[index];
			if (cellIndex >= 0) {
				GlyphCell gc = cells[cellIndex];
				if (alpha < 0)
					alpha = 0;
				short clamp = (short) (alpha > 255 ? 255 : alpha);
				if (gc.alpha != clamp) {
					gc.alpha = clamp;
					state.dirtyFlags |= 1;
				}

				// 前の文字との間に飛ばされたセルがあれば、前後のアルファの平均で埋める
				if (index > 0) {
					// Cells skipped between the previous mapped character and this one get the
					// mean of both alphas; previous cell 3 at 200 and this cell 6 at 100 give
					// cells 4 and 5 the value 150.
					int b = indexMap[index - 1];
					if (cellIndex - b > 1) {
						short nalpha = (short) ((cells[b].alpha + gc.alpha) / 2);
						for (int i = b + 1; i < cellIndex; i++) {
							if (cells[i].alpha != nalpha) {
								cells[i].alpha = nalpha;
								state.dirtyFlags |= 1;
							}
						}
					}
				}
			}
		}
	}

	public final synchronized void setColor(int red, int green, int blue)
	{
		colorRed = (red / 255.0F);
		colorGreen = (green / 255.0F);
		colorBlue = (blue / 255.0F);
		// Colour lives in the colour region of the buffer, so only bit 1 is needed.
		state.dirtyFlags |= 1;
	}

	@Override
	public final synchronized void onDraw(GL10 gl)
	{
		// A buffer id from another context is invalid here, so it is forgotten without deleting
		// and bits 1 and 2 force a fresh buffer with full contents.
		if (this.gl != null && this.gl != gl) {
			// GLのコンテキストが変わったのでVBOを作り直す
			if (vertexBufferId != 0) {
				vertexBufferId = 0;
				this.gl = null;
				renderState.dirtyFlags |= 3;
			}
		}

		//行列作成
		Matrix.setIdentityM(modelMatrix, 0);
		// Translation is (origin + offset) * viewport scale + viewport offset; for example originX
		// 10, offsetX 5, scale 2 and viewport offset 40 give 70. The viewport scale and then the
		// area's own scale follow.
		RenderInfo infoa = AppState.viewport.getRenderInfo();
		Matrix.translateM(modelMatrix, 0, (renderState.originX
				+ renderState.offsetX) * infoa.scale
				+ infoa.offsetX, (renderState.originY + renderState.offsetY)
				* infoa.scale
				+ infoa.offsetY, 0);
		Matrix.scaleM(modelMatrix, 0, infoa.scale, infoa.scale, 1.0f);
		Matrix.scaleM(modelMatrix, 0, renderState.scaleX, renderState.scaleY,
				1.0f); // モデルサイズ調整
		System.arraycopy(modelMatrix, 0, mvpMatrix, 0, mvpMatrix.length);

		// Bit 4 needs no upload because the matrix above is rebuilt every frame.
		renderState.dirtyFlags &= 0x7ffb;

		// 変更があればVBOを更新
		if (renderState.dirtyFlags != 0) {
			// VBOセットアップ
			boolean bound = false;
			if ((renderState.dirtyFlags & 2) != 0) {
				if (vertexBufferId == 0) {
					//テクスチャ座標だけ再セットしてもらう
					renderState.dirtyFlags |= 1;
					int[] name = GLBufferPool.getIntArray(1);
					if (vertexBufferId != 0) {
						name[0] = vertexBufferId;
						GLES11.glDeleteBuffers(1, name, 0);
						vertexBufferId = 0;
					}
					GLES11.glGenBuffers(1, name, 0);
					vertexBufferId = name[0];
					if (vertexBufferId == 0) {
						GLBufferPool.checkGlError();
					} else {
						this.gl = gl;
						GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER,
								vertexBufferId);
						// 49152 bytes hold three regions for 256 characters of 6 vertices: RGBA
						// colours at 0 (24576 bytes), XY positions at 24576 (12288) and UVs at
						// 36864 (12288).
						GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER,
								49152, null, GLES11.GL_DYNAMIC_DRAW);
						bound = true;
					}
				}

				if (vertexBufferId != 0) {
					if (!bound) {
						GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER,
								vertexBufferId);
						bound = true;
					}

					// 3072 floats is 256 characters times 12 floats (6 vertices of 2 components).
					float[] tmp = GLBufferPool.getFloatArrayB(3072);
					float[] uvs = GLBufferPool.getFloatArrayC(3072);

					//頂点・テクスチャ座標設定
					int l = chars == null ? 0 : chars.length;
					if (l > cells.length)
						l = cells.length;
					FontCache cache = AppState.fontCache;
					float ratio = cache.getBaselineRatio();
					// Each character becomes two triangles, (lx,ty)(lx,by)(rx,ty) and
					// (rx,ty)(lx,by)(rx,by); the bottom is ty plus height times the cache's
					// baseline ratio. UVs use the same corner order, pairing uv[0] with lx, uv[1]
					// with ty, uv[2] with rx and uv[3] with by.
					for (int i = 0; i < l; i++) {
						//頂点の場所を決める
						CharInfo ci = chars[i];
						float lx = ci.x;
						float ty = ci.y + ci.topMargin;
						float rx = lx + ci.width;
						float by = ty + ci.height * ratio;
						tmp[i * 12 + 0] = lx;
						tmp[i * 12 + 1] = ty;
						tmp[i * 12 + 2] = lx;
						tmp[i * 12 + 3] = by;
						tmp[i * 12 + 4] = rx;
						tmp[i * 12 + 5] = ty;

						tmp[i * 12 + 6] = rx;
						tmp[i * 12 + 7] = ty;
						tmp[i * 12 + 8] = lx;
						tmp[i * 12 + 9] = by;
						tmp[i * 12 + 10] = rx;
						tmp[i * 12 + 11] = by;

						//グリフのUV
						GlyphCell c = cells[i];
						uvs[i * 12 + 0] = c.uv[0];
						uvs[i * 12 + 1] = c.uv[1];
						uvs[i * 12 + 2] = c.uv[0];
						uvs[i * 12 + 3] = c.uv[3];
						uvs[i * 12 + 4] = c.uv[2];
						uvs[i * 12 + 5] = c.uv[1];
						uvs[i * 12 + 6] = c.uv[2];
						uvs[i * 12 + 7] = c.uv[1];
						uvs[i * 12 + 8] = c.uv[0];
						uvs[i * 12 + 9] = c.uv[3];
						uvs[i * 12 + 10] = c.uv[2];
						uvs[i * 12 + 11] = c.uv[3];
					}

					// 48 bytes per character is 12 floats of 4 bytes.
					if (l > 0) {
						GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER,
								24576, l * 48,
								GLBufferPool.toFloatBufferBSized(tmp, l * 12));
						GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER,
								36864, l * 48,
								GLBufferPool.toFloatBufferCSized(uvs, l * 12));
					}

					// Cleared only when a buffer exists, so a failed creation is retried on the
					// next frame.
					renderState.dirtyFlags &= 0x7ffd;
				} else {
					Logger.error("FAILED create VBO for sprite");
				}
			}

			// 24 floats (6 vertices of RGBA, 96 bytes) per character; characters hidden by
			// clipping get alpha 0 instead of being skipped, so vertex positions stay aligned.
			if ((renderState.dirtyFlags & 1) != 0
					&& vertexBufferId != 0) {
				float[] data = GLBufferPool.getFloatArray(6144);
				if (!bound) { // colorだけ更新
					GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexBufferId);
					bound = true;
				}
				{
					int l = chars == null ? 0 : chars.length;
					if (l > cells.length)
						l = cells.length;

					for (int i = 0; i < l; i++) {
						int index = i * 24; // 6頂点分
						GlyphCell c = cells[i];
						float r = colorRed;
						float g = colorGreen;
						float b = colorBlue;
						float alpha = !isVisible(chars[i]) ? 0 : c.alpha / 255.0F;
						data[index + 0] = r;
						data[index + 1] = g;
						data[index + 2] = b;
						data[index + 3] = alpha;
						data[index + 4] = r;
						data[index + 5] = g;
						data[index + 6] = b;
						data[index + 7] = alpha;
						data[index + 8] = r;
						data[index + 9] = g;
						data[index + 10] = b;
						data[index + 11] = alpha;
						data[index + 12] = r;
						data[index + 13] = g;
						data[index + 14] = b;
						data[index + 15] = alpha;
						data[index + 16] = r;
						data[index + 17] = g;
						data[index + 18] = b;
						data[index + 19] = alpha;
						data[index + 20] = r;
						data[index + 21] = g;
						data[index + 22] = b;
						data[index + 23] = alpha;
					}
					if (l > 0)
						GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER, 0, l * 96,
								GLBufferPool.toFloatBufferA(data, l * 24));
				}
				renderState.dirtyFlags &= 0x7ffe;
			}
			// Unbinding keeps later client-side array pointers of other drawers from being read as
			// offsets into this buffer.
			if (bound)
				GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
		}

		// Skips drawing while requested glyphs are not yet in the cache texture.
		if (!isReady())
			return;// ロード完了してない

		if (chars == null || chars.length <= 0)
			return;

		if (vertexBufferId == 0)
			return;

		//ACTUAL DRAW
		int wrap = renderState.visibleCount > cells.length ? cells.length
				: renderState.visibleCount;
		GLStateCache.enableColorArray();
		GLStateCache.enableVertexArray();
		GLStateCache.setTexturing(true);
		GLStateCache.setTexCoordArray(true);
		//bind (GLブレンド setup)
		AppState.fontCache.bindTexture(gl);
		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexBufferId);
		// With the buffer bound, these pointers are byte offsets into the three regions written
		// above.
		GLES11.glColorPointer(4, GLES11.GL_FLOAT, 0, 0);
		GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 0, 24576);
		GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, 36864);
		// The push and pop keep this area's model matrix from leaking into later draws.
		gl.glPushMatrix();
		{
			gl.glMultMatrixf(mvpMatrix, 0);
			GLES11.glDrawArrays(GLES11.GL_TRIANGLES, 0, wrap * 6);
		}
		gl.glPopMatrix();
	}

	/**
	 * テクストエリア再設定。
	 */
	public final synchronized boolean setLayout(int maxc, int originX, int originY,
			int width, int height)
	{
		// Keeps the current font size; only size and placement change.
		return reconfigure(maxc, originX, originY, width, height, fontSize);
	}

	/**
	 * レンダリングされる文字列をセットするンだぜ。
	 */
	public final synchronized boolean setText(String value)
	{
		// clear runs first, so every old cache reference is released; null or empty input leaves
		// the area empty and returns true. Returns false if there is no layout or layout yields
		// null, and false also when any glyph failed to cache, though the others are still set up.
		boolean result = true;
		// 既存データを全部削除
		clear();

		if (value == null || value.length() <= 0) {
			// 無効文字列
		} else {
			if (layout == null)
				return false;
			text = value;
			chars = layout.layout(value);
			if (chars == null)
				return false;
			int maxc = chars.length;
			if (maxc > cells.length)
				maxc = cells.length; // 最大数制限
			int indexMapNumber = 0;
			FontCache cache = AppState.fontCache;
			// cacheChar writes a glyph's UV into its cell; each cell marked active is later paired
			// with one releaseChar in clear.
			synchronized (cache) {
				int maxw = 0, maxh = 0;
				for (int i = 0; i < maxc; i++) {
					CharInfo ci = chars[i];
					int w = ci.x + ci.width;
					int h = ci.y + ci.height;

					// Entries with flag bit 2 still get a cell and quad but no indexMap slot, so
					// flags [0,2,0] give indexMap [0,2] and charCount 2.
					if ((ci.flags & 2) == 0) {
						charCount++;
						indexMap[indexMapNumber] = (short) i;
						indexMapNumber++;
					}

					GlyphCell c = cells[i];
					if (!cache.cacheChar(ci.ch, c.uv))
						result = false; // キャッシュ失敗
					else {
						c.active = true;
						c.character = ci.ch;
					}
					//幅・高さ算出
					if (w > maxw)
						maxw = w;
					if (h > maxh)
						maxh = h;
				}
				// Width and height are the furthest right and bottom edges seen, in area
				// coordinates.
				if (maxw > textWidth)
					textWidth = maxw;
				if (maxh > textHeight)
					textHeight = maxh;
			}

			if (maxc > 0)
				textPending = true;
			// Makes every laid-out entry, up to 256, drawable.
			setWrapWidth(maxc);

			state.dirtyFlags |= 3;
		}
		return result;
	}

	@Override
	public final synchronized void onUpdate()
	{
		// While the cache is not ready, setter changes accumulate in state and the previous
		// renderState keeps drawing; dirty bits are OR-ed, so several updates merge before onDraw
		// clears them.
		if (!isReady())
			return;
		renderState.originX = state.originX;
		renderState.originY = state.originY;
		renderState.offsetX = state.offsetX;
		renderState.offsetY = state.offsetY;
		renderState.scaleX = state.scaleX;
		renderState.scaleY = state.scaleY;
		renderState.visibleCount = state.visibleCount;
		renderState.dirtyFlags |= state.dirtyFlags;
		state.dirtyFlags = 0;
	}

	public final synchronized void setAllCharAlpha(int alpha)
	{
		// Uses the mapped character indexes 0 to charCount-1, so entries with flag bit 2 change
		// only through the gap averaging in setCharAlpha.
		for (int i = 0, l = charCount; i < l; i++) {
			setCharAlpha(i, alpha);
		}
	}

	/**
	 * テクストエリアの場所は、エリア左上だよ！
	 */
	public final synchronized void setPosition(int x, int y)
	{
		setOrigin(x, y);
	}

	/**
	 * Lays out the whole combined text again, but only fills cells from the end of the previous
	 * layout on. Existing cells are left as they are.
	 */
	public final synchronized boolean appendText(String value)
	{
		// Layout starts from the character after the old entries (capped at 256), and charCount
		// continues from its old value so new indexMap slots follow the old ones; "ab" plus "cd"
		// lays out "abcd" and fills cells 2 and 3. visibleCount is not changed here, so
		// setWrapWidth decides when new characters are drawn.
		long time = System.nanoTime();
		boolean result = true;
		if (value == null || value.length() <= 0) {
			// 無効文字列
		} else {
			try {
				if (layout == null)
					return false;

				String orignString = text;
				text = orignString == null ? value : orignString + value;
				int baseOffset = chars == null ? 0 : Math.min(chars.length, cells.length);
				chars = layout.layout(text);
				if (chars == null)
					return false;

				int maxc = chars.length;
				if (maxc > cells.length)
					maxc = cells.length; // 最大数制限
				int indexMapNumber = charCount;
				FontCache cache = AppState.fontCache;
				synchronized (cache) {
					int maxw = 0, maxh = 0;
					for (int i = baseOffset; i < maxc; i++) {
						CharInfo ci = chars[i];
						int w = ci.x + ci.width;
						int h = ci.y + ci.height;

						if ((ci.flags & 2) == 0) {
							charCount++;
							indexMap[indexMapNumber] = (short) i;
							indexMapNumber++;
						}

						GlyphCell c = cells[i];
						if (!cache.cacheChar(ci.ch, c.uv))
							result = false; // キャッシュ失敗
						else {
							c.active = true;
							c.character = ci.ch;
						}
						//幅・高さ算出
						if (w > maxw)
							maxw = w;
						if (h > maxh)
							maxh = h;
					}
					if (maxw > textWidth)
						textWidth = maxw;
					if (maxh > textHeight)
						textHeight = maxh;
				}

				if (maxc > 0)
					textPending = true;

				state.dirtyFlags |= 3;
			} finally {
				// Runs on every path, including the early false returns, so each call is logged
				// with its text.
				time = System.nanoTime() - time;
				time = TimeUnit.NANOSECONDS.toMillis(time);
				Logger.debug("TextArea::setAddString  " + time + "ms " + value);
			}
		}

		return result;
	}

	/**
	 * 表示する文字数を設定する
	 */
	public final void setWrapWidth(int wrapw)
	{
		// Sets how many quads are drawn, not a pixel width; bit 1 is set too, so colours are
		// uploaded again.
		state.visibleCount = wrapw;
		state.dirtyFlags |= 1;
		state.dirtyFlags |= 4;
	}

	public final synchronized void setOffset(int dx, int dy)
	{
		state.offsetX = dx;
		state.offsetY = dy;
		state.dirtyFlags |= 4;
	}

	public final synchronized void setScale(int scale)
	{
		// Takes a percentage and changes only scaleY, so 150 becomes 1.5 vertically while scaleX
		// stays as it is.
		state.scaleY = 1.0f * (scale / 100.0f);
		state.dirtyFlags |= 4;
	}

	public final synchronized boolean setOrigin(int x, int y)
	{
		state.originX = x;
		state.originY = y;
		state.dirtyFlags |= 4;
		return true;
	}

	@Override
	protected final void finalize()
	{
		try {
			// Frees the buffer for instances collected without onRelease, under the same context
			// check as releaseBuffer.
			releaseBuffer();
		} finally {
			try {
				super.finalize();
			} catch (Throwable e) {
				if (AppState.debugMode)
					e.printStackTrace();
			}
		}
	}

	public final synchronized boolean isReady()
	{
		// Once the cache reports clean, the flag is cleared so later calls skip the cache check.
		if (!textPending) {
			return true;
		} else {
			if (!AppState.fontCache.isDirty()) {
				textPending = false;
				return true;
			}
			return false;
		}
	}

	public final void enableClip()
	{
		// Sets no dirty bit, so it takes effect the next time the colour pass runs.
		clipEnabled = true;
	}

	public final int getTextWidth()
	{
		// Widest right edge from setText or appendText since the last clear; 0 when empty.
		return textWidth;
	}

	public final int getTextHeight()
	{
		return textHeight;
	}

	/**
	 * 入れてる文字列を削除する
	 */
	public final synchronized void clear()
	{
		// Cache references are released only for active cells, so cells whose caching failed
		// release nothing.
		charCount = 0;
		text = null;
		chars = null;
		textHeight = textWidth = 0;
		textPending = false;

		int cellscount = cells == null ? 0 : cells.length;
		FontCache cache = AppState.fontCache;
		synchronized (cache) {
			for (int i = 0; i < cellscount; i++) {
				GlyphCell cell = cells[i];
				if (cell.active) {
					cache.releaseChar(cell.character);
				}
				for (int j = 0; j < cell.uv.length; j++)
					cell.uv[j] = 0.0f;
				cell.active = false;
				cell.character = 0;
				cell.alpha = 0;
			}
		}
		for (int i = 0; i < indexMap.length; i++)
			indexMap[i] = -1;
		// renderState is reset directly, not through onUpdate, so nothing is drawn even before the
		// next update.
		renderState.visibleCount = 0;
		renderState.dirtyFlags |= 3;
	}

	public final int getCharCount()
	{
		return charCount;
	}

	public final int getCapacity()
	{
		return capacity;
	}

	/**
	 * フォントサイズを変えて再設定する。
	 */
	public final boolean setFontSize(int size)
	{
		// Keeps size and placement and changes only the line gap given to a new layout.
		return reconfigure(capacity, state.originX, state.originY, width, height, size);
	}

	public final boolean refresh()
	{
		// Returns true without work when the font size is already 14.
		return fontSize == 14 ? true : reconfigure(capacity, state.originX,
				state.originY, width, height, 14);
	}
}
