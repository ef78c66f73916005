/*
 * Draws a texture as a flag that waves sideways, using a mesh of triangle pairs per texture
 * sub-region packed into one OpenGL ES 1.1 buffer. setTexture resets the frame size and wave
 * settings and registers the sprite, while setAlpha and setProgress mark state dirty and resetGrid
 * drops the buffer so the next onDraw rebuilds. onDraw creates the buffer when it is missing or
 * the GL context has changed, lays out colors, positions and texture coordinates, and records a
 * VertexRange per cell. While any dirty bit is set, it recomputes every position through
 * updateWave with an amplitude that shrinks as progress grows, then draws. computeCells is shared
 * by all three builders and also refreshes cells and cellCount.
 */
package jp.co.sellenix.androidlib.graphics;

import android.opengl.GLES11;
import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * 旗を表現するクラス
 * 旗を格子状に分割したポリゴンを使用して表現します
 **/
public final class WaveSprite extends GLResource
{
	//波の最大速度(AMPLITUDE_SCALE度しか波は進まない)
	private static float AMPLITUDE_SCALE = 180.0f;

	
	//描画先のコンテキスト
	private GL10 gl;
	//縦・横の分割数
	private int columns;
	private int rows;
	//原画サイズ
	private int originX;
	private int originY;
	//アルファ値
	private volatile float alpha;
	//波の周期数
	private volatile float waveFrequency;
	
	/** 波の初期振幅 **/
	private volatile float startAngle;
	
	//動かさないスプライトの座標変換
	private float[] translateMatrix;
	//動かすスプライトの座標変換
	private float[] modelMatrix;

	/** テクスチャー **/
	private Texture texture;
	
	/** 頂点情報のバッファID **/
	private int vertexBuffer;
	/** テクスチャーの切り出し情報 **/
	private ColorRGBA rect;
	/** テクスチャーのセル情報 **/
	private TileCell[] cells;
	/** テクスチャーのセル数 **/
	private int cellCount;
	/** 頂点数 **/
	private int vertexCount;
	/** 波の経過時間 **/
	private volatile float progress;
	/** 描画タイプ **/
	private int drawMode = GLES11.GL_TRIANGLES;
	/** 更新が必要な項目のフラグ **/
	private int dirtyFlags;
	/** セルごとの頂点バッファ内の位置情報 **/
	VertexRange[] vertexRanges;
	
	public WaveSprite()
	{
		this.gl = null;
		vertexBuffer = 0;
		// One VertexRange per sub-region is stored here, so more than 16 sub-regions would
		// overflow this array.
		vertexRanges = new VertexRange[16];
		modelMatrix = new float[16];
		translateMatrix = new float[16];
		rect = new ColorRGBA();
		// 32767 sets every bit of onDraw's 0x7fff mask, so the first draw runs updateWave.
		dirtyFlags = 32767;
		alpha = 1.0f;
		columns = 1;
		rows = 1;
		waveFrequency = 3.0f;
		startAngle = 180.0f;
	}
	
	/**
	 * バッファーを更新します
	 * @param amplitude 波の振幅(0～180程度を推奨)
	 * @param progress 波の経過時間
	 **/
	private void updateWave(float amplitude, float progress)
	{
		// Rewrites only the color and position slots; texture coordinates stay as updateTexCoords
		// wrote them, so the mesh computed here must match the one built in onDraw.
		float[] colors;
		float[] vertexData;
		int position;
		float fx;
		float cellScaleX, cellScaleY;
		float left, top, right, bottom;
		float dx, dy;
		float angle;
		int i, row, column, k;
		TileCell cell;
		int[] meshSizes;
		Texture texture;
		
		//原画フレームサイズの拡縮率
		cellScaleX = (float)originX / (float)columns;
		cellScaleY = (float)originY / (float)this.rows;
		//テクスチャーのクリッピング情報を取得
		texture = this.texture;
		// computeCells also refreshes cells and cellCount, while vertexCount still comes from
		// buffer creation.
		meshSizes = computeCells(rect, originX, originY, columns, this.rows);
		if(meshSizes != null)
		{
			vertexData = GLBufferPool.getFloatArrayB(2 * vertexCount);
			if(vertexData != null)
			{
				colors = GLBufferPool.getFloatArray(4 * vertexCount);
				if(colors != null)
				{
					position = 0;
					for(int cellIndex=0; cellIndex < cellCount; cellIndex++)
					{
						cell = cells[cellIndex];
						top = cell.rect.green;
						// Each cell's rectangle (red,green)-(blue,alpha) is split into
						// meshSizes[2i] columns and meshSizes[2i+1] rows; these are integer
						// divisions, so a 256-pixel height over 22 rows gives dy = 11.
						dy = (cell.rect.alpha - cell.rect.green) / meshSizes[(cellIndex * 2) + 1];
						for(row=0; row<meshSizes[(cellIndex * 2) + 1]; row++)
						{
							dx = (cell.rect.blue - cell.rect.red) / meshSizes[cellIndex * 2];
							left = cell.rect.red;
							for(column=0; column<meshSizes[cellIndex * 2]; column++)
							{
								//一つの四角を作る
								right = left + dx;
								bottom = top + dy;
								// Phase is 360*progress degrees plus the quad's top y taken as
								// degrees, so lower rows sit further along the sine. Both
								// triangles share one fx, moving the quad sideways as a unit; e.g.
								// progress 0.6, top 24 and amplitude 144 give sin(240°)*144 ≈
								// -124.7.
								angle = 360.0f * progress + top;
								fx = (float) (Math.sin(Math.toRadians(angle)) * amplitude);
								vertexData[position] = (float)left + fx;
								vertexData[position + 1] = (float)top;
								vertexData[position + 2] = (float)left + fx;
								vertexData[position + 3] = (float)bottom;
								vertexData[position + 4] = (float)right + fx;
								vertexData[position + 5] = (float)top;
								
								//もう一つの三角を作る
								position += 6;
								vertexData[position] = (float)right + fx;
								vertexData[position + 1] = (float)top;
								vertexData[position + 2] = (float)left + fx;
								vertexData[position + 3] = (float)bottom;
								vertexData[position + 4] = (float)right + fx;
								vertexData[position + 5] = (float)bottom;
								position += 6;
								//次の列に進む準備
								left += dx;
							}
							//次の行に進む準備
							top += dy;
						}
					}
					colors[0] = 1.0f;
					colors[1] = 1.0f;
					colors[2] = 1.0f;
					colors[3] = this.alpha;
					//最後に残りの色設定を行う
					i = 4;
					// Spreads the first RGBA to the other vertexCount - 1 vertices, so a setAlpha
					// change reaches every vertex.
					for(k=0; k<vertexCount - 1; k++)
					{
						colors[i] = colors[0];
						colors[i + 1] = colors[1];
						colors[i + 2] = colors[2];
						colors[i + 3] = colors[3];
						i += 4;
					}
					//コピー
					GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, this.vertexBuffer);
					// Overwrites slots in place; the buffer must already be sized by onDraw's
					// glBufferData.
					GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER, 0, vertexCount * 16, GLBufferPool.toFloatBuffer(colors));
					GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER, vertexCount * 16, vertexCount * 8, GLBufferPool.toFloatBufferB(vertexData));
					GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
				}
			}
		}
	}
	
	/**
	 * Returns (columns, rows) pairs per cell followed by the total vertex count in the last slot,
	 * and replaces cells and cellCount from the texture's sub-regions as a side effect.
	 */
	private int[] computeCells(ColorRGBA rect, int originX, int originY, int columns, int rows)
	{
		int[] meshSizes;
		int width, height;
		int _width, _height;
		int widthMod, heightMod;
		int vertexCount;
		if(this.texture != null)
		{
			this.cells = texture.getSubRegions(rect.red, rect.green, rect.blue, rect.alpha);
			cellCount = cells.length;
		}
		else
		{
			cellCount = 1;
		}
		meshSizes = new int[cellCount * 2 + 1];
		//メッシュ単位の横幅を計算
		width = (int) ((float) originX / (float) columns);
		// Nominal mesh size in pixels, truncated: a 480 height over 40 rows gives 12.
		height = (int) ((float) originY / (float) rows);
		vertexCount = columns * rows * 6;
		
		//補正値を計算
		if(cellCount > 1)
		{
			// With several sub-regions, each cell gets columns = ceil(cellWidth / width) and rows
			// = ceil(cellHeight / height). E.g. a 512x480 frame at 1x40 gives width 512 and height
			// 12, so a 256x256 cell gets 1 column and 21+1 = 22 rows, 132 vertices. Here originX
			// must be at least columns and originY at least rows, or width or height truncates to
			// 0 and the integer % throws ArithmeticException.
			vertexCount = 0;
			for(int i=0; i<cellCount; i++)
			{
				TileCell cell = cells[i];
				_width = (cell.rect.blue - cell.rect.red);
				_height = (cell.rect.alpha - cell.rect.green);
				widthMod = (_width - ((_width / width) * width)) % width;
				heightMod = (_height - ((_height / height) * height)) % height;
				meshSizes[i * 2] = (_width / width) + (widthMod == 0 ? 0 : 1);
				meshSizes[(i * 2) + 1] = (_height / height) + (heightMod == 0 ? 0 : 1);
				vertexCount += meshSizes[i * 2] * meshSizes[(i * 2) + 1];
			}
			// The last slot counts vertices, not quads: quads times 6.
			meshSizes[cellCount * 2] = vertexCount * 6;
		}
		else
		{
			// A single region uses the sprite's own columns and rows for its mesh.
			meshSizes[0] = this.columns;
			meshSizes[1] = this.rows;
			meshSizes[2] = vertexCount;
		}	
		return meshSizes;
	}	
	
	/**
	 * Subdivides each cell's uv rectangle with the same mesh counts and vertex order as the
	 * positions, so each quad samples its matching slice, and uploads at byte offset start.
	 */
	private void updateTexCoords(int start)
	{
		if (vertexBuffer != 0)
		{
			int position;
			float[] texCoords;
			Texture texture;
			float y1, y2, x1, x2, dx, dy;
			int index, mesh, meshSize;
			TileCell cell;
			int[] meshSizes;
			//テクスチャーのクリッピング情報を取得
			texture = this.texture;
			meshSizes = computeCells(rect, originX, originY, columns, rows);
			if(meshSizes != null)
			{
				meshSize = meshSizes[meshSizes.length - 1];
				texCoords = GLBufferPool.getFloatArrayC(2 * meshSize);
				if(texCoords != null)
				{
					position = 0;
					for(int cellIndex=0; cellIndex < cellCount; cellIndex++)
					{
						cell = cells[cellIndex];
						// Float steps across the uv rectangle; e.g. uv 0 to 1 over 22 rows gives
						// dy ≈ 0.0455.
						dy = (cell.uv[3] - cell.uv[1]) / meshSizes[(cellIndex * 2) + 1];
						y1 = cell.uv[1];
						y2 = cell.uv[1] + dy;
						for(mesh=0; mesh<meshSizes[(cellIndex * 2) + 1]; mesh++)
						{
							dx = (cell.uv[2] - cell.uv[0]) / meshSizes[cellIndex * 2];
							x1 = cell.uv[0];
							x2 = cell.uv[0] + dx;
							for(index=0; index<meshSizes[cellIndex * 2]; index++)
							{
								//各座標点でテクスチャーの座標を決める
								texCoords[position] = x1;
								texCoords[position + 1] = y1;
								texCoords[position + 2] = x1;
								texCoords[position + 3] = y2;
								texCoords[position + 4] = x2;
								texCoords[position + 5] = y1;
								position += 6;		//次の頂点に進む準備
								texCoords[position] = x2;
								texCoords[position + 1] = y1;
								texCoords[position + 2] = x1;
								texCoords[position + 3] = y2;
								texCoords[position + 4] = x2;
								texCoords[position + 5] = y2;
								x1 += dx;
								x2 += dx;
								position += 6;	//次の頂点に行く準備
							}
							y1 += dy;
							y2 += dy;
						}
					}
					//頂点バッファーにコピー
					GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, this.vertexBuffer);
					// meshSize*8 bytes is two floats per vertex.
					GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER, start, meshSize * 8, GLBufferPool.toFloatBufferC(texCoords));
					GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
				}
			}
		}
	}		
	
	/**
	 * バッファーを削除
	 **/
	private void deleteBuffer()
	{
		boolean needsDeleting;
		if (vertexBuffer != 0)
		{
			needsDeleting = false;
			// Groups as (gl set & surface set) && same context; deletion is queued only when the
			// id belongs to the current context, otherwise it is dropped.
			if (AppState.gl != null & AppState.surfaceView != null && AppState.gl == gl)
			{
				needsDeleting = true; 
			}
			if (needsDeleting)
			{
				BufferRecycler recycler;
				recycler = new BufferRecycler();
				recycler.setup(gl, vertexBuffer, null);
				AppState.surfaceView.queueEvent2(recycler);
			}
		}
		// Cleared regardless, so the next onDraw generates a new buffer.
		this.vertexBuffer = 0;
		this.gl = null;
	}
	
	//開放処理
	@Override
	protected final void onRelease()
	{
		deleteBuffer();
		originX = 0;
		originY = 0;
		columns = 1;
		rows = 1;
		this.texture = null;
		// Marks everything dirty so the wave pass runs as soon as a new buffer exists.
		dirtyFlags = 32767;
	}
	
	/**
	 * Synchronized with the setters; creates and fills the buffer if needed, reruns updateWave if
	 * any dirty bit is set, then draws.
	 */
	@Override
	public final synchronized void onDraw(GL10 target)
	{
		boolean emptyTexture;
		float angle;
		int[] bufferIds;
		int startColor;
		RenderInfo renderInfo;
		
		//コンテキストが変化
		if (this.gl != null && this.gl != target)
		{
			if (this.vertexBuffer != 0)
			{
				// Ids from the old context are dropped without a delete call and cells cleared, so
				// the block below rebuilds everything for target.
				this.vertexBuffer = 0;
				this.gl = null;
				this.cells = null;
			}
		}
		
		//バッファーがない場合は新しく生成
		if (this.vertexBuffer == 0)
		{
			bufferIds = GLBufferPool.getIntArray(2);
			if (this.vertexBuffer != 0)
			{
				bufferIds[0] = this.vertexBuffer;
				GLES11.glDeleteBuffers(2, bufferIds, 0);
				this.vertexBuffer = 0;
			}
			//新規に１個作成
			GLES11.glGenBuffers(1, bufferIds, 0);
			// Only one id is generated; colors, positions and texture coordinates all live in it.
			this.vertexBuffer = bufferIds[0];
			//バッファーがない
			if (this.vertexBuffer == 0)
			{
				GLBufferPool.checkGlError();
			}
			//生成したので最新の状態で更新する
			else
			{
				//プロパティを更新
				this.gl = target;
				//テクスチャーのクリッピング情報を取得
				if (this.texture != null)
				{
					this.cells = texture.getSubRegions(rect.red, rect.green, rect.blue, rect.alpha);
					cellCount = cells.length;
				}
				else
				{
					cellCount = 1;
				}
				
				float[] data;
				float[] colors;
				int start, row, column, k;
				float left, top, right, bottom;
				float dx, dy;
				TileCell cell;
				int i;
				int meshIndex;
				int width;
				int height;
				int vertexTotal;
				int[] meshSizes;
				Texture dummy;
				
				width = this.originX;
				height = this.originY;
				dummy = this.texture;
				meshSizes = this.computeCells(this.rect, width, height, columns, this.rows);
				if(meshSizes != null)
				{
					// The total from the last slot of meshSizes sizes every array and the buffer.
					vertexTotal = meshSizes[meshSizes.length - 1];
					data = GLBufferPool.getFloatArrayB(2 * vertexTotal);
					if(data != null)
					{
						colors = GLBufferPool.getFloatArray(4 * vertexTotal);
						if(colors != null)
						{
							this.vertexCount = vertexTotal;
							this.columns = columns;
							this.rows = rows;	
							meshIndex = 0;
							start = 0;
							for(int cellIndex=0; cellIndex < cellCount; cellIndex++)
							{
								cell = cells[cellIndex];
								top = cell.rect.green;
								dy = (cell.rect.alpha - cell.rect.green) / meshSizes[(cellIndex * 2) + 1];
								for(row=0; row<meshSizes[(cellIndex * 2) + 1]; row++)
								{
									dx = (cell.rect.blue - cell.rect.red) / meshSizes[cellIndex * 2];
									left = cell.rect.red;
									for(column=0; column<meshSizes[cellIndex * 2]; column++)
									{
										//一つの四角を作る
										right = left + dx;
										bottom = top + dy;
										data[meshIndex] = (float)left;
										data[meshIndex + 1] = (float)top;
										data[meshIndex + 2] = (float)left;
										data[meshIndex + 3] = (float)bottom;
										data[meshIndex + 4] = (float)right;
										data[meshIndex + 5] = (float)top;								
										//もう一つの三角を作る
										meshIndex += 6;
										data[meshIndex] = (float)right;
										data[meshIndex + 1] = (float)top;
										data[meshIndex + 2] = (float)left;
										data[meshIndex + 3] = (float)bottom;
										data[meshIndex + 4] = (float)right;
										data[meshIndex + 5] = (float)bottom;
										meshIndex += 6;
										//次の列に進む準備
										left += dx;
									}
									//次の行に進む準備
									top += dy;
								}
								// Ranges come from the position floats each cell wrote, halved to
								// vertices. E.g. two 132-vertex cells (vertexCount 264): the
								// second has startColor 132, colorOffset 2112, vertexOffset 132*8
								// + 264*16 = 5280 and texCoordOffset 5280 + 264*8 = 7392.
								this.vertexRanges[cellIndex] = new VertexRange(this);
								this.vertexRanges[cellIndex].vertexCount = (meshIndex - start) / 2;
								startColor = start / 2;
								this.vertexRanges[cellIndex].colorOffset = startColor * 16;
								this.vertexRanges[cellIndex].vertexOffset = (startColor * 8) + (this.vertexCount * 16);
								this.vertexRanges[cellIndex].texCoordOffset = (startColor * 8) + (this.vertexCount * 16) + (this.vertexCount * 8);
								Logger.error("Vertex:" + vertexRanges[cellIndex].vertexCount + " VPOS[" + vertexRanges[cellIndex].colorOffset + "," + vertexRanges[cellIndex].vertexOffset + "," + vertexRanges[cellIndex].texCoordOffset + "]");
								start = meshIndex;
							}
							colors[0] = 1.0f;
							colors[1] = 1.0f;
							colors[2] = 1.0f;
							colors[3] = this.alpha;
							//最後に残りの色設定を行う
							i = 4;
							for(k=0; k<this.vertexCount - 1; k++)
							{
								colors[i] = colors[0];
								colors[i + 1] = colors[1];
								colors[i + 2] = colors[2];
								colors[i + 3] = colors[3];
								i += 4;
							}
							//コピー
							GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, this.vertexBuffer);
							// 32 bytes per vertex: colors, then positions at vertexCount*16, then
							// texture coordinates at vertexCount*24.
							GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, this.vertexCount * 16 + this.vertexCount * 8 + this.vertexCount * 8, null, GLES11.GL_DYNAMIC_DRAW);
							GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER, 0, this.vertexCount * 16, GLBufferPool.toFloatBuffer(colors));
							GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER, this.vertexCount * 16, this.vertexCount * 8, GLBufferPool.toFloatBufferB(data));
							GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
							//描画情報を最初に設定
							this.drawMode = GLES11.GL_TRIANGLES;
						}
					}
				}
				//テクスチャー座標を更新
				if (this.cells != null && this.cells.length != 0)
				{
					// Texture coordinates are written only here, so later wave passes leave them
					// untouched.
					start = this.vertexCount * 16 + this.vertexCount * 8;
					this.updateTexCoords(start);
				}
				// Forces the wave pass below in this same draw, so positions get their
				// displacement at once.
				dirtyFlags = 32767;
			}
			
			//最初に動かさないスプライトの座標変換を作る
			renderInfo = AppState.viewport.getRenderInfo();
			// Computed only when the buffer is created; translate then scale, so vertices are
			// scaled before being offset by the viewport.
			Matrix.setIdentityM(this.translateMatrix, 0);
			Matrix.translateM(this.translateMatrix, 0, renderInfo.offsetX, renderInfo.offsetY, 0);
			//動かすスプライトのの座標変換更新		
			System.arraycopy(this.translateMatrix, 0, this.modelMatrix, 0, this.modelMatrix.length);
			Matrix.scaleM(this.modelMatrix, 0, renderInfo.scale, renderInfo.scale, 1f);
		}
		//ダーティーレクトに差分がある場合
		if ((dirtyFlags & 0x7fff) != 0)
		{
			//現在の経過時間を角度に変換
			angle = startAngle - (startAngle * progress / AMPLITUDE_SCALE);
			// Amplitude falls linearly from startAngle to 0 as progress goes 0..180 and is clamped
			// at 0; phase is waveFrequency*progress/180 cycles. E.g. setProgress(51) gives
			// progress 36, amplitude 180 - 36 = 144 and phase 3*36/180 = 0.6.
			updateWave((angle < 0f) ? 0f : angle, (waveFrequency * progress / AMPLITUDE_SCALE));
			// Clears every bit, including the one set by setAlpha.
			dirtyFlags = 0;
		}
		//頂点バッファーがある場合は描画
		if (vertexBuffer != 0)
		{
			GLStateCache.enableColorArray();
			GLStateCache.enableVertexArray();
			//頂点バッファーを指定
			GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexBuffer);
			// These pointers serve the untextured path; the textured loop resets them per cell.
			GLES11.glColorPointer(4, GLES11.GL_FLOAT, 0, 0);
			GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 0, vertexCount * 16);
			emptyTexture = false;
			if(cells == null)
			{
				emptyTexture = true;
			}
			else
			{
				if(cells.length == 0)
				{
					emptyTexture = true;
				}
			}
			// Push/pop confines modelMatrix to this draw.
			target.glPushMatrix();
			target.glLoadIdentity();
			//座標変換を適用
			target.glMultMatrixf(modelMatrix, 0);
			GLStateCache.setBlendMode(BlendMode.Normal);
			if (texture != null && emptyTexture == false)
			{
				GLStateCache.setTexturing(true);
				GLStateCache.setTexCoordArray(true);
				VertexRange range;
				TileCell cell;
				//セルごとにテクスチャーを切り替えて描画
				for(int i=0; i<this.cellCount; i++)
				{
					cell = this.cells[i];
					// Each cell binds its own tile texture and draws from its own offsets,
					// starting at index 0 of those pointers.
					this.texture.bindTileTexture(target, cell.column, cell.row);
					range = this.vertexRanges[i];
					GLES11.glColorPointer(4, GLES11.GL_FLOAT, 0, range.colorOffset);
					GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 0, range.vertexOffset);
					GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, range.texCoordOffset);
					GLES11.glDrawArrays(this.drawMode, 0, range.vertexCount);
				}
			}
			//テクスチャーを使用しない描画
			else
			{
				// Untextured: the whole mesh in one call, using the pointers set above.
				GLStateCache.setTexturing(false);
				GLStateCache.setTexCoordArray(false);
				//バッチ描画
				GLES11.glDrawArrays(drawMode, 0, this.vertexCount);
			}
			target.glPopMatrix();
		}
	}
	
	/**
	 * テクスチャーを設定します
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
		// Non-positive sizes return false and leave the sprite released and unregistered.
		if(x > 0 && y > 0)
		{
			this.originX = x;
			this.originY = y;
			this.columns = 1;
			this.rows = 1;
			// Wave settings return to 3 cycles and a starting amplitude of 180, with progress 0.
			this.waveFrequency = 3.0f;
			this.startAngle = 180.0f;
			this.progress = 0.0f;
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

	//更新のない同期処理
	@Override
	public final void onUpdate()
	{
	}
	
	/**
	 * アルファ値を設定します
	 **/
	public final synchronized void setAlpha(int alpha)
	{
		//アルファ値を再設定
		this.alpha = (1.0f * (float)alpha) / 255.0f;
		// Any nonzero bit triggers updateWave, which rewrites both colors and positions.
		dirtyFlags |= 1;
	}		
	
	/**
	 * 旗経過時間をセットします
	 **/
	public final synchronized void setProgress(int progress)
	{
		// Maps 0..255 to 0..180; e.g. 255 gives 180, which drives the amplitude to 0 and leaves
		// the flag flat.
		this.progress = (float)AMPLITUDE_SCALE * (float)progress / 255.0f;
		dirtyFlags = 32767;
	}		
	
	//デストラクタ
	@Override
	protected final void finalize()
	{
		try
		{
			// Releases before the superclass finalizer, which still runs if deleteBuffer throws.
			this.deleteBuffer();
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
	 * グリッドの分割数を変更して再構築を要求します
	 **/
	public final synchronized void resetGrid()
	{
		// One column by 40 rows gives horizontal strips, each shifted by its own phase; deleting
		// the buffer makes the next onDraw rebuild with this grid.
		this.rows = 40;
		this.columns = 1;
		deleteBuffer();
		dirtyFlags = 32767;
	}	
}
