/*
 * Fits a fixed design resolution into the real window for a 2D OpenGL ES 1.x renderer and covers
 * the unused margins with black bars. setupViewport and reset recompute the fit in
 * updateRenderInfo, which stores the scale and centering offsets in screenInfo. Each frame is
 * framed by beginFrame, which clears the buffer and builds an orthographic projection, and
 * endFrame, which draws the margin bars from three buffer objects and then waits for GL to finish.
 * The buffersDirty flag ties these paths together: it makes endFrame upload the bar geometry again
 * after a size change or a new GL context.
 */
package jp.co.sellenix.androidlib.graphics;

import android.opengl.GLES11;
import android.opengl.GLU;
import android.opengl.Matrix;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.androidlib.util.Logger;

public final class RenderDevice {

	/**
	 * Selects which RenderInfo getRenderInfo returns and which projection beginFrame builds;
	 * endFrame draws no bars for Offscreen.
	 */
	private RenderTarget target;
	/**
	 * The X and Y scale factors are multiplied onto the projection in beginFrame, so they scale
	 * every later draw in the frame.
	 */
	private float scaleX;
	private float scaleY;
	/**
	 * A 4x4 scratch matrix that every beginFrame call overwrites and reuses.
	 */
	private float matrix[];
	/**
	 * The context last passed to ensureBuffers; a different context causes new buffer names to be
	 * generated.
	 */
	private GL10 gl;
	/**
	 * Holds three GL buffer names: [0] the bar colors, [1] the bar vertex positions and [2] the
	 * indices. A value of 0 means they have not been generated yet.
	 */
	private int buffer_ids[];
	private int singleBufferId[];
	/**
	 * When true, endFrame uploads the bar data into the buffers before drawing and then clears the
	 * flag.
	 */
	private boolean buffersDirty;
	private Texture pendingTexture;
	private Sprite pendingBatch;
	/**
	 * getClearColorBytes returns this array itself, so each call overwrites what earlier callers
	 * received.
	 */
	private int colorBytes[];

	/*!
	 * \brief コンストラクター
	 */
	public RenderDevice() {
		this.scaleX    = 1.0f;
		this.scaleY    = 1.0f;
		this.matrix    = new float[16];
		this.gl        = null;
		this.buffer_ids= new int[3];
		this.singleBufferId = new int[1];
		this.pendingTexture = null;
		this.pendingBatch = null;
		this.colorBytes= new int[3];
		this.screenInfo = new RenderInfo(this);
		this.offscreenInfo = new RenderInfo(this);
		this.texture = null;
		// With an 800x480 design in an 854x480 window, updateRenderInfo gets scale 1.0 and offsetX
		// (854-800)/2 = 27. The result is a 27-pixel bar on each side.
		this.designWidth = 800;
		this.designHeight = 480;
		this.windowWidth = 854;
		this.windowHeight = 480;
		updateRenderInfo();
		clearR = 0.0f;
		clearG = 0.0f;
		clearB = 0.0f;
		gl = null;
		// Zero names make the first ensureBuffers call generate real buffers.
		for (int idx=0; idx<buffer_ids.length; idx++) {
			buffer_ids[idx] = 0;
		}
		this.buffersDirty = true;
		for (int idx=0; idx<singleBufferId.length; idx++) {
			singleBufferId[idx] = 0;
		}
		this.target = RenderTarget.Normal;
	}

	/*!
	 * \brief デザインサイズの幅を取得します。
	 */
	public final int getDesignWidth() {
		return this.designWidth;
	}

	/*!
	 * \brief デザインサイズの高さを取得します。
	 */
	public final int getDesignHeight() {
		return this.designHeight;
	}

	/*!
	 * \brief ウィンドウサイズの幅を取得します。
	 */
	public final int getWindowWidth() {
		return this.windowWidth;
	}

	/*!
	 * \brief ウィンドウサイズの高さを取得します。
	 */
	public final int getWindowHeight() {
		return this.windowHeight;
	}

	/*!
	 * \brief 描画ターゲットを取得します。
	 */
	public final RenderTarget getTarget() {
		return this.target;
	}

	/*!
	 * \brief レンダリング情報を取得します。
	 */
	public final RenderInfo getRenderInfo() {
		RenderInfo result = screenInfo;
		// offscreenInfo keeps its constructor values (offsets 0, scale 1), because
		// updateRenderInfo only writes screenInfo.
		if (this.target == RenderTarget.Offscreen) {
			result = this.offscreenInfo;
		} else {
			result = this.screenInfo;
		}
		return result;
	}

	/*!
	 * \brief X軸の拡大率を取得します。
	 */
	public final float getScaleX() {
		return this.scaleX;
	}

	/*!
	 * \brief Y軸の拡大率を取得します。
	 */
	public final float getScaleY() {
		return this.scaleY;
	}

	/*!
	 * \brief 拡大率を設定します。
	 * \param x [in] X軸の拡大率です。
	 * \param y [in] Y軸の拡大率です。
	 */
	public final void setScale2(float x, float y) {
		this.scaleX = x;
		this.scaleY = y;
	}

	/*!
	 * \brief フレームバッファをクリアする時の色を設定します。
	 * \param r [in] R値です。
	 * \param g [in] G値です。
	 * \param b [in] B値です。
	 */
	public final void setClearColor(int r, int g, int b) {
		// Each channel is clamped to 0..255 and then scaled to 0..1. For example, 300 becomes 255
		// and then 1.0f, and -5 becomes 0.
		r = (r > 255)? 255: r;
		r = (r < 0)? 0: r;
		g = (g > 255)? 255: g;
		g = (g < 0)? 0: g;
		b = (b > 255)? 255: b;
		b = (b < 0)? 0: b;
		float fr = r / 255.0f;
		float fg = g / 255.0f;
		float fb = b / 255.0f;
		if (clearR != fr ||
				clearG != fg ||
				clearB != fb) {
			clearR = fr;
			clearG = fg;
			clearB = fb;
		}
	}

	/*!
	 * \brief フレームバッファをクリアする時の色を取得します。
	 */
	public final int[] getClearColorBytes() {
		// The float is converted back by truncation rather than rounding.
		this.colorBytes[0] = (int)(clearR*255.0f);
		this.colorBytes[1] = (int)(clearG*255.0f);
		this.colorBytes[2] = (int)(clearB*255.0f);
		return this.colorBytes;
	}

	/*!
	 * \brief WorldViewMatrixを設定します。
	 * \param gl [in] GL10インターフェイスです。
	 * \param winWidth [in] ウィンドウの幅です。
	 * \param winHeight [in] ウィンドウの高さです。
	 */
	public final void setupViewport(GL10 gl, int winWidth, int winHeight) {
		// A new window size changes the bar vertices, so endFrame must upload them again.
		this.buffersDirty = true;
		this.windowWidth = winWidth;
		this.windowHeight = winHeight;
		// Runs even when gl is null, so the stored sizes and offsets stay current.
		updateRenderInfo();
		
		if (gl != null) {
			gl.glViewport(0, 0, winWidth, winHeight);
			gl.glScissor(0, 0, winWidth, winHeight);
	
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			// Puts top at 0 and bottom at winHeight, so y grows downward from a top-left origin at
			// one unit per pixel.
			GLU.gluOrtho2D(gl, 0.0f, winWidth, winHeight, 0.0f);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
	
			gl.glDisable(GL10.GL_LIGHTING);
			gl.glDisable(GL10.GL_CULL_FACE);
			gl.glDisable(GL10.GL_DEPTH_TEST);
			gl.glDisable(GL10.GL_STENCIL_TEST);
			gl.glShadeModel(GL10.GL_SMOOTH);
			gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
	
			// Pending objects are released before their references are dropped.
			if (this.pendingBatch != null) {
				this.pendingBatch.release();
			}
			if (this.pendingTexture != null) {
				this.pendingTexture.waitAndRelease();
			}
			RenderInfo info = this.screenInfo;
			this.pendingBatch = null;
			this.pendingTexture = null;
			Logger.debug("done Open GL Setting. viewport etc");
		}
	}

	/*!
	 * \brief 描画ターゲットを設定します。
	 * \param target [in] 描画ターゲットです。
	 */
	public final void setTarget(RenderTarget target) {
		this.target = target;
	}

	/*!
	 * \brief 描画の開始を通知します。
	 * \param gl [in] GL10インターフェイスです。
	 */
	public final boolean beginFrame(GL10 gl) {
		// Returns false and does nothing when gl is null; otherwise it returns true after the
		// frame state is set up.
		boolean result = false;
		if (gl != null) {
			// Makes sure the buffers exist for this context before endFrame binds them.
			ensureBuffers(gl);
			gl.glClearColor(this.clearR, this.clearG, this.clearB, 1.0f);
			// The depth buffer is cleared to 0 and all channels are written during the clear.
			// After that, alpha writes are turned off, so the frame's drawing leaves the cleared
			// alpha of 1.
			gl.glClearDepthf(0.0f);
	        gl.glColorMask(true, true, true, true);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	        gl.glColorMask(true, true, true, false);
	        
			GLStateCache.setBlend(true);
			GLStateCache.setBlendMode(BlendMode.Normal);
            int winWidth = this.windowWidth;
            int winHeight = this.windowHeight;
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			if (this.target != RenderTarget.Offscreen) {
                RenderInfo info = this.screenInfo;
	            GLU.gluOrtho2D(gl, 0, winWidth, winHeight, 0);
			} else {
	            // For offscreen targets bottom and top are swapped, so y grows upward.
	            GLU.gluOrtho2D(gl, 0, winWidth, 0, winHeight);
			}
			float[] currentMatrix = this.matrix;
			Matrix.setIdentityM(currentMatrix, 0);
			Matrix.scaleM(currentMatrix, 0, this.scaleX, this.scaleY, 1.0f);

			// The scale matrix multiplies the projection, so every vertex drawn this frame is
			// scaled by scaleX and scaleY.
			gl.glMultMatrixf(currentMatrix, 0);
			gl.glViewport(0, 0, winWidth, winHeight);
	        
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			GLStateCache.enableColorArray();
			GLStateCache.enableVertexArray();
			result = true;
        }
		return result;
	}

	/*!
	 * \brief 描画の終了を通知します。
	 * \param gl [in] GL10インターフェイスです。
	 */
	public final void endFrame(GL10 gl) {
		if (gl != null) {
	    	ensureBuffers(gl);
	    	// Texturing and buffer bindings are cleared so the bars draw from the color and vertex
	    	// arrays alone.
	    	GLStateCache.setTexturing(false);
	    	GLStateCache.setTexCoordArray(false);
	    	Texture.unbind();
	    	GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
	    	GLES11.glBindBuffer(GLES11.GL_ELEMENT_ARRAY_BUFFER, 0);
			if (this.target != RenderTarget.Offscreen) {
				RenderInfo info = this.screenInfo;
				// Bars are drawn only when the design area is letterboxed.
				if (this.screenInfo.offsetX > 0 || this.screenInfo.offsetY > 0) {
			        if (gl != null) {
			        	gl.glMatrixMode(GL10.GL_MODELVIEW);
			        	gl.glLoadIdentity();
			        	
			            // Eight opaque black RGBA colors, one per bar vertex.
			            final float color[] = new float[]{
			            	0,0,0,1, 0,0,0,1, 0,0,0,1, 0,0,0,1, 0,0,0,1, 0,0,0,1, 0,0,0,1, 0,0,0,1
			            };
			            // Two quads, each made of two triangles: vertices 0-3 form one bar and 4-7
			            // the other.
			            final byte vbo[] = new byte[]{
			            	0, 1, 2, 2, 1, 3, 4, 5, 6, 6, 5, 7
			            };
			            gl.glShadeModel(GL10.GL_FLAT);
			        	gl.glDisable(GL10.GL_LINE_SMOOTH);
			        	gl.glDisable(GL10.GL_POINT_SMOOTH);
			        	GLStateCache.setTexturing(false);
			        	GLStateCache.enableColorArray();
			        	GLStateCache.enableVertexArray();
			        	// Blending is turned off so the bars overwrite the content beneath them.
			        	GLStateCache.setBlend(false);
			        	GLStateCache.setBlendMode(BlendMode.One);
			        	if (this.screenInfo.offsetX > 0) {
			        		// 左右の黒帯
			        		float width = (int) (this.designWidth * this.screenInfo.scale);
			        		// The left bar runs from -50 to offsetX and the right bar from the
			        		// design area's right edge to windowWidth+50. The 50-pixel overhang
			        		// covers the window edges. With the defaults the bars are -50..27 and
			        		// 826..904.
			        		final float VBO[] = new float[] {
			        				-50, -50,
			        				-50, this.windowHeight + 50,
			        				this.screenInfo.offsetX, -50,
			        				this.screenInfo.offsetX, this.windowHeight + 50,
			        				this.screenInfo.offsetX + width - 1, -50,
			        				this.screenInfo.offsetX + width - 1, this.windowHeight + 50,
			        				this.windowWidth + 50, -50,
			        				this.windowWidth + 50, this.windowHeight + 50
			        		};
				        	// Data is uploaded only once per size or context change. Later frames
				        	// reuse the buffer contents.
				        	if (this.buffersDirty) {
				        		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, this.buffer_ids[0]);
				                GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, color.length * 4, GLBufferPool.toFloatBuffer(color), GLES11.GL_STATIC_DRAW);
				        		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, this.buffer_ids[1]);
				                GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, VBO.length * 4, GLBufferPool.toFloatBufferB(VBO), GLES11.GL_STATIC_DRAW);
				        		GLES11.glBindBuffer(GLES11.GL_ELEMENT_ARRAY_BUFFER, this.buffer_ids[2]);
				                GLES11.glBufferData(GLES11.GL_ELEMENT_ARRAY_BUFFER, vbo.length, GLBufferPool.toByteBuffer(vbo), GLES11.GL_STATIC_DRAW);
				                this.buffersDirty = false;
				        	}
			        		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, this.buffer_ids[0]);
			        		GLES11.glColorPointer(4, GL10.GL_FLOAT, 0, 0);
			        		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, this.buffer_ids[1]);
			        		GLES11.glVertexPointer(2, GL10.GL_FLOAT, 0, 0);
			        		GLES11.glBindBuffer(GLES11.GL_ELEMENT_ARRAY_BUFFER, this.buffer_ids[2]);
			        		// Draws 12 indices, which make four triangles.
			        		GLES11.glDrawElements(GLES11.GL_TRIANGLES, 12, GLES11.GL_UNSIGNED_BYTE, 0);
			        		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
			        		GLES11.glBindBuffer(GLES11.GL_ELEMENT_ARRAY_BUFFER, 0);
			        	}
			        	if (this.screenInfo.offsetY > 0) {
			        		// 上下の黒帯
			        		float width = (int) (this.designHeight * this.screenInfo.scale);
			        		final float VBO[] = new float[] {
			        				-50, -50,
			        				-50, this.screenInfo.offsetY,
			        				this.windowWidth + 50, -50,
			        				this.windowWidth + 50, this.screenInfo.offsetY,
			        				-50, this.screenInfo.offsetY + width - 1,
			        				-50, this.windowHeight + 50,
			        				this.windowWidth + 50, this.screenInfo.offsetY + width - 1,
			        				this.windowWidth + 50, this.windowHeight + 50
			        		};
				        	if (this.buffersDirty) {
				        		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, this.buffer_ids[0]);
				                GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, color.length * 4, GLBufferPool.toFloatBuffer(color), GLES11.GL_STATIC_DRAW);
				        		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, this.buffer_ids[1]);
				                GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, VBO.length * 4, GLBufferPool.toFloatBufferB(VBO), GLES11.GL_STATIC_DRAW);
				        		GLES11.glBindBuffer(GLES11.GL_ELEMENT_ARRAY_BUFFER, this.buffer_ids[2]);
				                GLES11.glBufferData(GLES11.GL_ELEMENT_ARRAY_BUFFER, vbo.length, GLBufferPool.toByteBuffer(vbo), GLES11.GL_STATIC_DRAW);
				                this.buffersDirty = false;
				        	}
			        		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, this.buffer_ids[0]);
			        		GLES11.glColorPointer(4, GL10.GL_FLOAT, 0, 0);
			        		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, this.buffer_ids[1]);
			        		GLES11.glVertexPointer(2, GL10.GL_FLOAT, 0, 0);
			        		GLES11.glBindBuffer(GLES11.GL_ELEMENT_ARRAY_BUFFER, this.buffer_ids[2]);
			        		GLES11.glDrawElements(GLES11.GL_TRIANGLES, 12, GLES11.GL_UNSIGNED_BYTE, 0);
			        	}
			        	GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
			        	GLES11.glBindBuffer(GLES11.GL_ELEMENT_ARRAY_BUFFER, 0);
			        }
			    }
			}
			// Blocks until every GL command issued so far has completed.
			gl.glFinish();
        }
	}

	/*!
	 * \brief リセットします。
	 */
	public final void reset() {
		// Restores the default design size and marks the bar geometry for upload again.
		this.buffersDirty = true;
		this.designWidth = 800;
		this.designHeight = 480;
		updateRenderInfo();
	}

	private int designWidth;
	private int designHeight;
	private int windowWidth;
	private int windowHeight;
	private float clearR;
	private float clearG;
	private float clearB;
	private RenderInfo screenInfo;
	private RenderInfo offscreenInfo;
	private Texture texture;

	private void ensureBuffers(GL10 gl) {
        // コンテキストが変わったらバッファを作り直す
        if (this.gl != gl || buffer_ids[0] == 0) {
    		GLES11.glGenBuffers(this.buffer_ids.length, this.buffer_ids, 0);
        	this.buffersDirty = true;
        }
        this.gl = gl;
	}

	/**
	 * Computes screenInfo from the design and window sizes, fitting the design while keeping its
	 * aspect ratio.
	 */
	private synchronized void updateRenderInfo() {
		RenderInfo info = this.screenInfo;
		int bkDxfwid = this.designWidth;
		int bkDxfhgt = this.designHeight;
		int bkWinWidth = this.windowWidth;
		int bkWinHeight = this.windowHeight;
		// Non-positive heights are replaced with 480 so the aspect-ratio divisions below never
		// divide by zero.
		if (bkDxfhgt <= 0) {
			bkDxfhgt = 480;
		}
		if (bkWinHeight <= 0) {
			bkWinHeight = 480;
		}
		float dispy,dxfy;
		dispy = (float)bkWinWidth / (float)bkWinHeight;
		dxfy = (float)bkDxfwid / (float)bkDxfhgt;
		// A window wider than the design fits by height and leaves side bars. Otherwise it fits by
		// width and leaves top and bottom bars.
		if (dispy > dxfy) {
			// ウィンドウサイズの方が横長。画像を縦に伸ばしたい(=左右に黒帯を作成したい)のでy座標を合わせて拡大する。
			info.scale = (float)bkWinHeight / (float)bkDxfhgt;
			// The scale is rounded up to three decimals. For an 854x500 window, 500/480 = 1.0416…
			// becomes 1.042, giving renderW = (int)(800*1.042) = 833.
			info.scale = new BigDecimal(info.scale).setScale(3, RoundingMode.CEILING).floatValue();
			int renderW = (int)(bkDxfwid * info.scale);
			int renderH = (int)(bkDxfhgt * info.scale);
			Logger.debug("RenderDevice::setInfo  renderW = " + renderW + ",renderH = " + renderH);
			// Adding the remainder rounds an odd margin up. In the 854x500 case, (854-833)/2 = 10
			// plus 21%2 = 1 gives offsetX 11.
			info.offsetX = (bkWinWidth - renderW) / 2;
			info.offsetX += ((bkWinWidth - renderW)%2);
			info.offsetY = (bkWinHeight - renderH) / 2;
			info.offsetY += ((bkWinHeight - renderH)%2);
		} else {
			// ウィンドウサイズの方が縦長。画像を横に伸ばしたい(=上下に黒帯を作成したい)のでx座標を合わせて拡大する。
			info.scale = (float)bkWinWidth / (float)bkDxfwid;
			info.scale = new BigDecimal(info.scale).setScale(3, RoundingMode.CEILING).floatValue();
			int renderW = (int)(bkDxfwid * info.scale);
			int renderH = (int)(bkDxfhgt * info.scale);
			Logger.debug("RenderDevice::setInfo  renderH = " + renderH + ",renderW = " + renderW);
			info.offsetX = (bkWinWidth - renderW) / 2;
			info.offsetX += ((bkWinWidth - renderW)%2);
			info.offsetY = (bkWinHeight - renderH) / 2;
			info.offsetY += ((bkWinHeight - renderH)%2);
		}
		Logger.debug("RenderDevice::fixRenderInfo (" + bkDxfwid + "," + bkDxfhgt + ") => (" + bkWinWidth + "," + bkWinHeight + ") : off_x = " + info.offsetX + ", off_y = " + info.offsetY + ", scale = " + info.scale );
	}

}
