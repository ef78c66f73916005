/*
 * Draws one texture repeated across a columns-by-rows grid of quads, packed into the first of two
 * OpenGL ES 1.1 buffer ids. setTexture releases earlier state, records the frame size and
 * registers the sprite, while setRegion and resetGrid change what the next onDraw builds. onDraw
 * creates buffers lazily, when none exist or the GL context has changed, and fills per-vertex
 * colors and positions. Whenever needsRebuild is set it rewrites texture coordinates, and it then
 * draws with or without texturing. The buffer holds colors (16 bytes per vertex), then positions
 * (8 bytes), then texture coordinates (8 bytes), and release queues deletion through the surface
 * view.
 */
package jp.co.sellenix.androidlib.graphics;

import android.opengl.GLES11;
import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * テクスチャーの繰り返し用スプライトクラス
 **/
public final class GridSprite extends GLResource
{
	//描画先のコンテキスト
	private GL10 gl;
	//グリッドID
	private int vertexBuffer;
	/**
	 * Second id from the same glGenBuffers call; no data is written to it, but onDraw only draws
	 * while both it and vertexBuffer are nonzero.
	 */
	private int texBufferId;
	//頂点数
	private int cellCount;
	//縦横の分割数
	private int columns = 1;
	private int rows = 1;
	//テクスチャーのサイズ
	private int texWidth;
	private int texHeight;
	//アルファ値
	private volatile float alpha = 1.0f;
	//動かさないスプライトの座標変換
	private float[] translateMatrix;
	//動かすスプライトの座標変換
	private float[] modelMatrix;
	/**
	 * Set by setRegion, resetGrid and each buffer creation; onDraw then re-fetches sub-regions and
	 * rewrites texture coordinates before clearing it.
	 */
	private boolean needsRebuild;
	/** テクスチャー **/
	private Texture texture;
	/** テクスチャーの切り出し情報 **/
	private ColorRGBA rect;
	/** テクスチャーのセル情報 **/
	private TileCell[] cells;
	/** テクスチャーのセル数 **/
	private int cellTotal;
	private int pendingCount;
	/** 描画タイプ **/
	private int drawMode = GLES11.GL_TRIANGLES;
	final int uvStride;
	GLPlaceholder[] cellRanges;
	
	public GridSprite()
	{
		uvStride = 8;
		this.gl = null;
		vertexBuffer = 0;
		texBufferId = 0;
		cellRanges = new GLPlaceholder[16];
		modelMatrix = new float[16];
		translateMatrix = new float[16];
		rect = new ColorRGBA();
		needsRebuild = true;
	}
	
	/**
	 * バッファーを削除
	 **/
	private void releaseBuffers()
	{
		boolean needsDeleting;
		int bufferId;
		bufferId = this.vertexBuffer;
		// Deletion is queued only when the global context is the one recorded in this.gl;
		// otherwise the id is just dropped.
		if(bufferId != 0)
		{
			needsDeleting = false;
			if((AppState.gl != null) & (AppState.surfaceView != null))
			{
				if(AppState.gl == this.gl)
				{
					needsDeleting = true; 
				}
				
			}	
			if(needsDeleting)
			{
				BufferRecycler recycler;
				recycler = new BufferRecycler();
				recycler.setup(this.gl, bufferId, null);
				// Hands the recycler to the surface view's queueEvent2 rather than calling
				// glDeleteBuffers on this thread.
				AppState.surfaceView.queueEvent2(recycler);
			}
		}
		bufferId = this.texBufferId;
		if(bufferId != 0)
		{
			needsDeleting = false;
			if((AppState.gl != null) & (AppState.surfaceView != null))
			{
				if(AppState.gl == this.gl)
				{
					needsDeleting = true; 
				}
				
			}	
			if(needsDeleting)
			{
				BufferRecycler recycler;
				recycler = new BufferRecycler();
				recycler.setup(this.gl, bufferId, null);
				AppState.surfaceView.queueEvent2(recycler);
			}
		}
		// Ids are cleared whether or not deletion was queued, so the next onDraw generates fresh
		// ones.
		this.vertexBuffer = 0;
		this.texBufferId = 0;
		this.gl = null;
	}
	
	//開放処理
	@Override
	protected final void onRelease()
	{
		this.releaseBuffers();
		this.texWidth = 0;
		this.texHeight = 0;
		this.columns = 1;
		this.rows = 1;
		this.texture = null;
		// Cleared because no buffer exists; buffer creation in onDraw sets it again.
		needsRebuild = false;
	}
	
	/**
	 * 描画範囲を設定します
	 **/
	public final synchronized void setRegion(int width, int height)
	{
		// These four values are passed, in this order, to texture.getSubRegions on the next draw;
		// setTexture stores 0, 0, width, height instead.
		rect.set(width, height, 32, 32);
		needsRebuild = true;
	}
		
	//描画時同期処理
	@Override
	public final synchronized void onDraw(GL10 target)
	{
		TileCell cell;
		float left, top, right, bottom;
		float cellWidth, cellHeight;
		int readCount;
		float x, y;
		int k, i;
		float data[];
		boolean emptyTexture;
		RenderInfo renderInfo;
		int offset;
		float[] uvsRect;
		int[] bufferIds;
		int columns, rows;
		int vertexTotal;
		float[] vertexData;
		
		//コンテキストが変化
		if (this.gl != null && this.gl != target)
		{
			// Ids from the previous context are dropped without a delete call and cells cleared,
			// so the block below regenerates everything for target.
			if (this.vertexBuffer != 0)
			{
				texBufferId = 0;
				this.vertexBuffer = 0;
				this.gl = null;
				this.cells = null;
			}
		}
		
		//グリッドが生成されていない場合はグリッドを生成
		if (this.vertexBuffer == 0)
		{
			bufferIds = GLBufferPool.getIntArray(2);
			if (this.vertexBuffer != 0)
			{
				bufferIds[0] = this.vertexBuffer;
				GLES11.glDeleteBuffers(2, bufferIds, 0);
				this.vertexBuffer = 0;
			}
			// Two ids are generated; only the first receives vertex data.
			GLES11.glGenBuffers(2, bufferIds, 0);
			this.vertexBuffer = bufferIds[0];
			this.texBufferId = bufferIds[1];
			
			//異常処理	
			if (this.vertexBuffer == 0)
			{
				// On failure nothing is built, and the final draw is skipped because vertexBuffer
				// stays 0.
				GLBufferPool.checkGlError();
			}
			//グリッド構造作成
			else
			{
				
				this.gl = target;
				
				Logger.error("VBOを作成します");
				columns = this.columns;
				rows = this.rows;
				//テクスチャーの格子単位の縦・横サイズを求める
				cellWidth = (float)this.texWidth / (float)columns;
				cellHeight = (float)this.texHeight / (float)rows;
				vertexTotal = columns * rows * 6;
				//頂点座標バッファ
				vertexData = GLBufferPool.getFloatArrayB(2 * vertexTotal);
				// If either pooled array comes back null, the id exists but holds no data and
				// cellCount keeps its earlier value.
				if(vertexData != null)
				{
					//色バッファ
					data = GLBufferPool.getFloatArray(4 * vertexTotal);
					if(data != null)
					{
						this.cellCount = vertexTotal;
						this.columns = columns;
						this.rows = rows;
						readCount = 0;
						x = 0;
						y = 0;
						// Cells are laid out row by row from (0,0); each writes 12 floats, two
						// triangles of (x,y) pairs: top-left, bottom-left, top-right, then
						// top-right, bottom-left, bottom-right.
						for(int row=0; row<rows; row++)
						{
							//列にデータを確定
							for(int column=0; column<columns; column++)
							{
								//左上
								left = x;
								top = y;
								//右下
								right = x + cellWidth;
								bottom = y + cellHeight;
								//頂点座標をセット
								vertexData[readCount] = (float)left;
								vertexData[readCount + 1] = (float)top;
								vertexData[readCount + 2] = (float)left;
								vertexData[readCount + 3] = (float)bottom;
								vertexData[readCount + 4] = (float)right;
								vertexData[readCount + 5] = (float)top;								
								//次の座標に進む準備
								readCount += 6;
								//もう一つの三角を作る
								vertexData[readCount] = (float)right;
								vertexData[readCount + 1] = (float)top;
								vertexData[readCount + 2] = (float)left;
								vertexData[readCount + 3] = (float)bottom;
								vertexData[readCount + 4] = (float)right;
								vertexData[readCount + 5] = (float)bottom;
								readCount += 6;
								x += cellWidth;
							}
							// Each row restarts at x = 0 and moves down one cell height.
							x = 0f;
							y += cellHeight;
						}
						//色データ
						data[0] = 1.0f;
						data[1] = 1.0f;
						data[2] = 1.0f;
						data[3] = this.alpha;
						//残りの頂点カラーを更新
						i = 4;
						// Copies the first RGBA into the remaining cellCount - 1 vertices, so
						// every vertex is white with the current alpha.
						for(k=0; k<this.cellCount - 1; k++)
						{
							data[i] = data[0];
							data[i + 1] = data[1];
							data[i + 2] = data[2];
							data[i + 3] = data[3];
							i += 4;
						}
						//コピー
						GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, this.vertexBuffer);
						// Allocates 32 bytes per vertex: colors at 0, positions at cellCount*16,
						// texture coordinates at cellCount*24. E.g. 1440 vertices need 46080
						// bytes, with positions at 23040 and texture coordinates at 34560.
						GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, this.cellCount * 16 + this.cellCount * 8 + this.cellCount * 8, null, GLES11.GL_DYNAMIC_DRAW);
						GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER, 0, this.cellCount * 16, GLBufferPool.toFloatBuffer(data));
						GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER, this.cellCount * 16, this.cellCount * 8, GLBufferPool.toFloatBufferB(vertexData));
						GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
						//描画情報を最初に設定
						this.drawMode = GLES11.GL_TRIANGLES;
					}
				}
				//テクスチャー座標の再構築を要求
				needsRebuild = true;
			}

			//最初に動かさないスプライトの座標変換を作る
			renderInfo = AppState.viewport.getRenderInfo();
			// Computed only on the pass that creates buffers; modelMatrix is translate times
			// scale, so vertices are scaled before being offset by the viewport.
			Matrix.setIdentityM(this.translateMatrix, 0);
			Matrix.translateM(this.translateMatrix, 0, renderInfo.offsetX, renderInfo.offsetY, 0);
			//動かすスプライトのの座標変換更新		
			System.arraycopy(this.translateMatrix, 0, this.modelMatrix, 0, this.modelMatrix.length);
			Matrix.scaleM(this.modelMatrix, 0, renderInfo.scale, renderInfo.scale, 1f);
		}
		
		//テクスチャーが変更された場合はUVを再構築
		if (needsRebuild)
		{
			//テクスチャーのクリッピング情報を取得
			if (this.texture != null)
			{
				// With no texture, cells keep their previous value (possibly null) and no texture
				// coordinates are written below.
				this.cells = texture.getSubRegions(rect.red, rect.green, rect.blue, rect.alpha);
				this.cellTotal = cells.length;
			}
			else
			{
				this.cellTotal = 1;
			}
			//テクスチャー座標を更新
			if (this.cells != null && this.cells.length != 0)
			{
				cell = this.cells[0];
				// Texture coordinates start after colors and positions, at cellCount*24 bytes.
				offset = this.cellCount * 16 + this.cellCount * 8;
				uvsRect = cell.uv;
				if(cellCount > 0)
				{
					if(this.vertexBuffer != 0)
					{
						float[] bufferTexCoords;
						int bufferCellCount;
						int index;
						float y1, y2, x1, x2;
						bufferCellCount = cellCount;
						bufferTexCoords = GLBufferPool.getFloatArrayC(2 * bufferCellCount);
						if(bufferTexCoords != null)
						{
							//全ての格子に同じテクスチャー座標を割り当てる
							x1 = uvsRect[0];
							y1 = uvsRect[1];
							x2 = uvsRect[2];
							y2 = uvsRect[3];
							index = 0;
							for(int row=0; row<this.rows; row++)
							{
								for(int column=0; column<this.columns; column++)
								{
									//各座標点でテクスチャーの座標を決める
									bufferTexCoords[index] = x1;
									bufferTexCoords[index + 1] = y1;
									bufferTexCoords[index + 2] = x1;
									bufferTexCoords[index + 3] = y2;
									bufferTexCoords[index + 4] = x2;
									bufferTexCoords[index + 5] = y1;
									index += 6;		//次の頂点に進む準備
									bufferTexCoords[index] = x2;
									bufferTexCoords[index + 1] = y1;
									bufferTexCoords[index + 2] = x1;
									bufferTexCoords[index + 3] = y2;
									bufferTexCoords[index + 4] = x2;
									bufferTexCoords[index + 5] = y2;
									index += 6;	//次の頂点に行く準備
								}
							}
							
							//頂点バッファーにコピー
							GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, this.vertexBuffer);
							// Two floats per vertex, cellCount*8 bytes, into the
							// texture-coordinate slot.
							GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER, offset, bufferCellCount * 8, GLBufferPool.toFloatBufferC(bufferTexCoords));
							GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
						}
					}
				}
			}
			// Cleared even when nothing was written, e.g. with no texture or an empty sub-region
			// list.
			needsRebuild = false;
		}
		
		//バッファーが揃っている場合は描画
		if (vertexBuffer != 0 && texBufferId != 0)
		{
			GLStateCache.enableColorArray();
			GLStateCache.enableVertexArray();
			//頂点バッファーを指定
			GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexBuffer);
			emptyTexture = false;
			// A null or empty cell list falls back to untextured drawing.
			if(this.cells == null)
			{
				emptyTexture = true;
			}
			else
			{
				if(this.cells.length == 0)
				{
					emptyTexture = true;
				}
			}
			// Push/pop confines modelMatrix to this draw and restores the caller's matrix.
			target.glPushMatrix();
			target.glLoadIdentity();
			//座標変換を適用
			target.glMultMatrixf(modelMatrix, 0);
			GLStateCache.setBlendMode(BlendMode.Normal);
			if (texture != null && emptyTexture == false)
			{
				GLStateCache.setTexturing(true);
				GLStateCache.setTexCoordArray(true);
				cell = this.cells[0];
				// Only the first sub-region's tile texture is bound for the whole grid.
				this.texture.bindTileTexture(target, cell.column, cell.row);
				// Pointers are byte offsets into the bound buffer, matching the layout written at
				// creation.
				GLES11.glColorPointer(4, GLES11.GL_FLOAT, 0, 0);
				GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 0, cellCount * 16);
				GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, cellCount * 16 + (cellCount * 8));
				GLES11.glDrawArrays(drawMode, 0, cellCount);
			}
			//テクスチャーを使用しない描画
			else
			{
				// Without texturing the grid is drawn as flat white triangles with the stored
				// alpha.
				GLStateCache.setTexturing(false);
				GLStateCache.setTexCoordArray(false);
				//バッチ描画
				GLES11.glColorPointer(4, GLES11.GL_FLOAT, 0, 0);
				GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 0, cellCount * 16);
				GLES11.glDrawArrays(drawMode, 0, cellCount);
			}
			target.glPopMatrix();
		}
	}
	
	/**
	 * テクスチャーを設定します。
	 * @param name 読み込んだテクスチャー 
	 * @param x 原画フレームサイズ(横)
	 * @param y 原画フレームサイズ(縦)
	 * @param order プライオリティー値
	 **/
	public final synchronized boolean setTexture(Texture name, int x, int y, int order)
	{
		boolean result;
		
		result = true;
		//テクスチャー設定
		onRelease();
		// Non-positive sizes leave the sprite released and unregistered and return false.
		if(x > 0 && y > 0)
		{
			// Grid goes back to 1x1 and both matrices to identity; onRelease cleared vertexBuffer,
			// so the next draw rebuilds everything.
			texWidth = x;					
			texHeight = y;	
			this.columns = 1;
			this.rows = 1;
			Matrix.setIdentityM(this.modelMatrix, 0);
			Matrix.setIdentityM(this.translateMatrix, 0);
			this.texture = name;
			rect.set(0, 0, x, y);
			this.setPriority(order);
			this.register();
		}
		else
		{
			result = false;
		}
		return result;
	}

	//更新のない非同期処理
	@Override
	public final void onUpdate()
	{
	}
	
	//デストラクタ
	@Override
	protected final void finalize()
	{
		try
		{
			// Buffers are released before the superclass finalizer, which still runs if release
			// throws.
			this.releaseBuffers();
		}
		finally
		{
			try
			{
				super.finalize();
			}
			catch(Throwable throwable)
			{
				throwable.printStackTrace();
			}
		}
	}
	
	/**
	 * グリッドの分割数を変更してテクスチャー座標の再構築を要求します
	 **/
	public final synchronized void resetGrid()
	{
		// Switches to a 20x12 grid; releasing the buffers makes the next onDraw rebuild positions,
		// colors and texture coordinates at the new size.
		this.columns = 20;
		this.rows = 12;
		this.releaseBuffers();
		this.needsRebuild = true;
	}	
}
