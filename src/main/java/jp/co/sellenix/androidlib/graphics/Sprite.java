/*
 * Draws one 2D quad, or a set of texture tiles, through a vertex buffer of its own using OpenGL ES
 * 1.1. Setters write into the current state and OR change bits (1 color, 2 vertices, 4 transform).
 * onUpdate copies current into snapshot and carries the bits across. onDraw reads only snapshot,
 * rebuilds the matrices, re-uploads whichever buffer parts are flagged, then draws one triangle
 * strip per tile. setTexture or initSize must run first, since applyTexture sets the bounds that
 * setClip uses and marks every bit so the first draw uploads everything.
 */
package jp.co.sellenix.androidlib.graphics;

import android.opengl.GLES11;
import android.opengl.Matrix;

import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * 2D画像表示ユニットです。
 */
public final class Sprite
    extends
        GLResource {

    /**
     * コンストラクタ
     */
    public Sprite() {
        // ready is the flag SpriteManager checks to tell whether the sprite is already in its draw
        // list, so a new sprite starts outside it.
        ready = false;
        resetState();
    }

    /**
     * メンバを初期化します。
     */
    private void resetState() {
        glContext = null;
        bufferId = 0;
        // Both state copies return to their 32 by 32 defaults with no dirty bits, so nothing is
        // uploaded until applyTexture marks all bits.
        current.resetDefaults();
        snapshot.resetDefaults();
        blendMode = BlendMode.Normal;
        height = 0;
        width = 0;
        texture = null;
        vertexFrames = null;
    }

    /**
     * バッファを破棄します。
     */
    private void releaseBuffer() {
        // A buffer is handed off for deletion only when it exists and its owning context is still
        // AppState.gl; otherwise the id is just forgotten below.
        if (bufferId != 0
            && AppState.surfaceView != null
            & AppState.gl != null) {
            if (AppState.gl == glContext) {
                BufferRecycler recycler;
                // freePool is static and shared by every sprite, and this method also runs from
                // finalize on the finalizer thread, so pops are synchronized; an empty pool yields
                // a fresh recycler.
                synchronized (freePool) {
                    recycler = freePool.empty() ?
                            new BufferRecycler()
                            : freePool.pop();
                }
                // The recycler gets the context, the id and the pool, then is queued through
                // queueEvent2 rather than deleting the buffer on this thread.
                recycler.setup(glContext, bufferId, freePool);
                AppState.surfaceView.queueEvent2(recycler);
            }
        }
        // These fields are cleared in every case, so a later onDraw sees bufferId 0 and creates a
        // new buffer.
        vertexFrames = null;
        bufferId = 0;
        glContext = null;
    }

    @Override
    public final void onRelease() {
        // releaseBuffer must run before resetState, because resetState zeroes the bufferId and
        // glContext that releaseBuffer needs.
        releaseBuffer();
        resetState();
    }

    /**
     * スプライトの拡大縮小率を指定します。
     *
     * @param scale 拡大縮小率を設定します。
     */
    public final void setScale(final float scale) {
        // Scale is a percentage: onDraw divides it by 100, so 100 is the original size and 50 is
        // half.
        if (current.scaleX != scale || current.scaleY != scale) {
            current.scaleX = current.scaleY = scale;
            // Bit 4 marks a transform change, and it is set only when a value actually changes.
            current.dirtyFlags |= 4;
        }
    }

    /**
     * 座標を指定します。
     *
     * @param x X座標を指定します。
     * @param y Y座標を指定します。
     */
    public final void setPosition(final int x, final int y) {
        // Position feeds only the model matrix, so bit 4 is enough here.
        if (current.x != x || current.y != y) {
            current.x = x;
            current.y = y;
            current.dirtyFlags |= 4;
        }
    }

    /**
     * テクスチャから画像を切り出します。
     * テクスチャは事前に設定しておく必要があります。
     *
     * @param x 切り出し開始X座標を指定します。
     * @param y 切り出し開始Y座標を指定します。
     * @param w 切り出し幅を指定します。
     * @param h 切り出し高さを指定します。
     */
    public final void setClip(
            final int x,
            final int y,
            final int w,
            final int h) {

        // x and y are clamped into [0, width] and [0, height], where width and height are the
        // texture or initSize bounds, not the displayed size.
        int cx = x;
        if (cx < 0) {
            cx = 0;
        }
        if (cx > width) {
            cx = width;
        }
        int cy = y;
        if (cy < 0) {
            cy = 0;
        }
        if (cy > height) {
            cy = height;
        }
        // Negative sizes become 0, and the size is cut so the region ends at the bound: width 100,
        // x 80, w 50 gives cw 20.
        int cw = w < 0 ? 0 : w;
        if (cx + cw > width) {
            cw = width - cx;
        }
        int ch = h < 0 ? 0 : h;
        if (cy + ch > height) {
            ch = height - cy;
        }

        // clip stores x, y, w and h in its red, green, blue and alpha fields.
        if (current.clip.red != cx
                || current.clip.green != cy
                || current.clip.blue != cw
                || current.clip.alpha != ch) {
            current.clip.red = cx;
            current.clip.green = cy;
            current.clip.blue = cw;
            current.clip.alpha = ch;
            // The displayed size follows the clip, and bit 2 forces the tile vertices to be
            // rebuilt for the new region.
            setSize(cw, ch);
            current.dirtyFlags |= 2;
        }
    }

    /**
     * Works only from the snapshot copied by onUpdate; the matrices are rebuilt on every call, but
     * only flagged buffer parts are uploaded.
     */
    @Override
    public final void onDraw(final GL10 gl) {
        // コンテキストを検査
        if (glContext != null && glContext != gl) {
            if (bufferId != 0) {
                bufferId = 0;
                glContext = null;
                // バッファを作成し直す時は色情報と頂点情報も含めて再アップロード
                snapshot.dirtyFlags |= 1;
                snapshot.dirtyFlags |= 2;
            }
        }

        // モデルマトリックスを更新
        Matrix.setIdentityM(modelMatrix, 0);
        RenderInfo ri = AppState.viewport.getRenderInfo();
        float scaleX = 1, scaleY = 1;
        // Tile vertices span the clip region in texture pixels, so this factor stretches that
        // region to the sprite size: width 64 with clip width 32 gives 2.
        if (texture != null) {
            scaleX = snapshot.clip.blue > 0 ?
                        (float) snapshot.width / snapshot.clip.blue : 1.0f;
            scaleY = snapshot.clip.alpha > 0 ?
                        (float) snapshot.height / snapshot.clip.alpha : 1.0f;
        }
        Matrix.translateM(modelMatrix, 0,
                (snapshot.x + snapshot.offsetX) * ri.scale + ri.offsetX,
                (snapshot.y + snapshot.offsetY) * ri.scale + ri.offsetY,
                0);
        Matrix.scaleM(modelMatrix, 0, ri.scale, ri.scale, 1f);
        Matrix.translateM(modelMatrix, 0, snapshot.pivotX, snapshot.pivotY, 0);
        Matrix.scaleM(modelMatrix, 0,
                snapshot.scaleX / 100f, snapshot.scaleY / 100f, 1f);
        if (snapshot.rotation != 0.0f) {
            Matrix.rotateM(modelMatrix, 0, snapshot.rotation, 0, 0, 1f);
        }
        Matrix.translateM(modelMatrix, 0, -snapshot.pivotX, -snapshot.pivotY, 0);
        // textureMatrix is the model matrix with that stretch applied, and it is the matrix loaded
        // for drawing.
        System.arraycopy(modelMatrix, 0, textureMatrix, 0, textureMatrix.length);
        Matrix.scaleM(textureMatrix, 0,
                scaleX,
                scaleY,
                1.0f);
        // Bit 4 is cleared every time, since the matrices were just rebuilt.
        snapshot.dirtyFlags &= 0x7ffb;

        // バッファを更新
        boolean bound = false;
        // The tile list comes from the texture for the clip rectangle; with no texture a single
        // untextured quad of the sprite size is used.
        if ((snapshot.dirtyFlags & 2) != 0) {
            // The previous tile count is the number of slots the existing buffer already has.
            int numBuffers = vertexFrames != null ? vertexFrames.length : 0;
            int bufferSize = 1;
            if (texture == null) {
                vertexFrames = null;
            } else {
                vertexFrames = texture.getSubRegions(
                    snapshot.clip.red,
                    snapshot.clip.green,
                    snapshot.clip.blue,
                    snapshot.clip.alpha);
                bufferSize = vertexFrames.length;
            }
            // A new buffer is made when none exists or it has fewer slots than tiles; bit 1 is set
            // because fresh buffer storage holds no colors yet.
            if (bufferId == 0 || numBuffers < bufferSize) {
                snapshot.dirtyFlags |= 1;
                int[] buffers = GLBufferPool.getIntArray(1);
                // ２重VBO作成を抑制
                if (bufferId != 0) {
                    buffers[0] = bufferId;
                    GLES11.glDeleteBuffers(1, buffers, 0);
                    bufferId = 0;
                }
                GLES11.glGenBuffers(1, buffers, 0);
                bufferId = buffers[0];
                glContext = gl;
                if (Math.abs(bufferId) > Sprite.maxBufferId) {
                    Sprite.maxBufferId = Math.abs(bufferId);
                }
                GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, bufferId);
                // Layout: 64 bytes of RGBA for the four corners, then one 64-byte slot per tile
                // holding 32 bytes of xy positions and 32 bytes of UVs; three tiles need 64 + 3 *
                // 64 = 256 bytes.
                GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER,
                        32 * 2 * bufferSize + 32 * 2,
                        null,
                        GLES11.GL_DYNAMIC_DRAW);
                bound = true;
            }
            // If generation gave 0, bit 2 stays set, because it is cleared only inside the upload
            // loop, so the next frame tries again.
            if (bufferId == 0) {
                Logger.error("FAILED create VBO for sprite");
            } else {
                if (!bound) {
                    GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, bufferId);
                    bound = true;
                }
                float[] vertices = GLBufferPool.getFloatArrayB(8);
                float[] uvs = GLBufferPool.getFloatArrayC(8);
                // Corners go in strip order top-left, bottom-left, top-right, bottom-right, which
                // GL_TRIANGLE_STRIP turns into two triangles.
                for (int i = 0; i < bufferSize; i++) {
                    if (vertexFrames == null || i >= vertexFrames.length) {
                        // テクスチャ無しの場合
                        vertices[0] = 0;
                        vertices[1] = 0;
                        vertices[2] = 0;
                        vertices[3] = snapshot.height;
                        vertices[4] = snapshot.width;
                        vertices[5] = 0;
                        vertices[6] = snapshot.width;
                        vertices[7] = snapshot.height;
                        uvs[0] = 0;
                        uvs[1] = 0;
                        uvs[2] = 0;
                        uvs[3] = 1;
                        uvs[4] = 1;
                        uvs[5] = 0;
                        uvs[6] = 1;
                        uvs[7] = 1;
                    } else {
                        // The tile rectangle's red and blue serve as left and right x, and green
                        // and alpha as top and bottom y; uv holds u0, v0, u1, v1 in the same
                        // pattern.
                        TileCell tc = vertexFrames[i];
                        vertices[0] = tc.rect.red;
                        vertices[1] = tc.rect.green;
                        vertices[2] = tc.rect.red;
                        vertices[3] = tc.rect.alpha;
                        vertices[4] = tc.rect.blue;
                        vertices[5] = tc.rect.green;
                        vertices[6] = tc.rect.blue;
                        vertices[7] = tc.rect.alpha;
                        uvs[0] = tc.uv[0];
                        uvs[1] = tc.uv[1];
                        uvs[2] = tc.uv[0];
                        uvs[3] = tc.uv[3];
                        uvs[4] = tc.uv[2];
                        uvs[5] = tc.uv[1];
                        uvs[6] = tc.uv[2];
                        uvs[7] = tc.uv[3];
                    }
                    // Slot i starts at byte 64 + i * 64, with positions there and UVs 32 bytes
                    // later.
                    GLES11.glBufferSubData(
                            GLES11.GL_ARRAY_BUFFER,
                            32 * 2 + i * 32 * 2,
                            32,
                            GLBufferPool.toFloatBufferB(vertices));
                    GLES11.glBufferSubData(
                            GLES11.GL_ARRAY_BUFFER,
                            32 * 2 + i * 32 * 2 + 32,
                            32,
                            GLBufferPool.toFloatBufferC(uvs));
                    snapshot.dirtyFlags &= 0x7ffd;
                }
            }
        }
        // Colors are uploaded when bit 1 is set and a buffer exists; the same normalized RGBA is
        // repeated for all four corners, so alpha 128 becomes about 0.502.
        if ((snapshot.dirtyFlags & 1) != 0 && bufferId != 0) {
            float[] colors = GLBufferPool.getFloatArray(16);
            if (!bound) {
                GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, bufferId);
                bound = true;
            }
            colors[0] = (float) snapshot.red / 255;
            colors[1] = (float) snapshot.green / 255;
            colors[2] = (float) snapshot.blue / 255;
            colors[3] = (float) snapshot.alpha / 255;
            colors[4] = colors[0];
            colors[5] = colors[1];
            colors[6] = colors[2];
            colors[7] = colors[3];
            colors[8] = colors[0];
            colors[9] = colors[1];
            colors[10] = colors[2];
            colors[11] = colors[3];
            colors[12] = colors[0];
            colors[13] = colors[1];
            colors[14] = colors[2];
            colors[15] = colors[3];
            GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER,
                    0,
                    32 * 2,
                    GLBufferPool.toFloatBuffer(colors));
            snapshot.dirtyFlags &= 0x7ffe;
        }
        // The array buffer binding is reset to 0 after uploads, so later GL calls see no buffer
        // bound.
        if (bound) {
            GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
        }

        // 描画
        if (bufferId != 0) {
            // The color pointer at offset 0 is shared by every tile, while the vertex and UV
            // pointers move to each tile's slot.
            gl.glPushMatrix();
            gl.glMultMatrixf(textureMatrix, 0);
            GLStateCache.enableColorArray();
            GLStateCache.enableVertexArray();
            GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, bufferId);
            GLES11.glColorPointer(4, GLES11.GL_FLOAT, 0, 0);
            int count = vertexFrames == null ? 1 : vertexFrames.length;
            for (int i = 0; i < count; i++) {
                GLES11.glVertexPointer(
                        2,
                        GLES11.GL_FLOAT,
                        0,
                        32 * 2 + i * 32 * 2);
                // With no tile for this index, texturing and the texture coordinate array are
                // switched off and the plain quad is drawn.
                if (vertexFrames == null || i >= vertexFrames.length) {
                    GLStateCache.setTexturing(false);
                    GLStateCache.setTexCoordArray(false);
                } else {
                    TileCell frame = vertexFrames[i];
                    // Each tile binds its own texture before its four-vertex strip is drawn.
                    texture.bindTileTexture(gl, frame.column, frame.row);
                    GLStateCache.setTexturing(true);
                    GLStateCache.setTexCoordArray(true);
                    GLES11.glTexCoordPointer(
                            2,
                            GLES11.GL_FLOAT,
                            0,
                            32 * 2 + i * 32 * 2 + 32);
                }
                GLStateCache.setBlendMode(blendMode);
                GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, 4);
            }
            gl.glPopMatrix();
        }
    }

    /**
     * ブレンドモードを設定します。
     *
     * @param blendMode ブレンドモードを設定します。
     */
    public final void setBlendMode(final BlendMode blendMode) {
        // The field is read at draw time directly rather than through the snapshot, and blending
        // is reapplied for every tile, so no dirty bit is needed.
        this.blendMode = blendMode;
    }

    /**
     * サイズを指定して描画領域を確保します。
     *
     * @param w 描画領域の幅を指定します。
     * @param h 描画領域の高さを指定します。
     * @param depth 表示優先度を設定します。
     * @return 常にtrueを返します。
     */
    public final boolean initSize(
            final int w,
            final int h,
            final int depth) {

        // Without a texture, the bounds for setClip are w by h and the quad is drawn untextured.
        return applyTexture(w, h, null, depth);
    }

    /**
     * 描画対象のテクスチャを設定します。
     *
     * @param newTexture 描画対象のテクスチャを設定します。
     * @param depth 表示優先度を設定します。
     * @return 常にtrueを返します。
     */
    public final boolean setTexture(
            final Texture newTexture,
            final int depth) {

        // The texture's own size serves as both the clip bounds and the displayed size.
        return applyTexture(
                newTexture.getWidth(),
                newTexture.getHeight(),
                newTexture,
                depth);
    }

    /**
     * テクスチャを更新します。
     *
     * @param newWidth 幅を指定します。
     * @param newHeight 高さを指定します。
     * @param texture 適用するテクスチャを設定します。
     * @param depth 表示優先度を設定します。
     * @return 常にtrueを返します。
     */
    private boolean applyTexture(
            final int newWidth,
            final int newHeight,
            final Texture texture,
            final int depth) {

        release();
        setPriority(depth);
        setPosition(0, 0);
        // width and height bound setClip, so they must be assigned before the setClip call below.
        if (texture == null) {
            width = newWidth;
            height = newHeight;
        } else {
            width = texture.getWidth();
            height = texture.getHeight();
        }
        setSize(newWidth, newHeight);
        setClip(0, 0, newWidth, newHeight);
        setColor(255, 255, 255, 255);
        // 100 percent is the original size.
        setScale(100.0f);
        if (current.tiling != 0) {
            current.tiling = 0;
            current.dirtyFlags |= 4;
        }
        if (current.flip != 0) {
            current.flip = 0;
            current.dirtyFlags |= 4;
        }
        setRotation(0);
        // The pivot starts at the center, so 64 by 32 gives (32, 16); integer division drops the
        // half pixel on odd sizes.
        setPivot(newWidth / 2, newHeight / 2);
        Matrix.setIdentityM(textureMatrix, 0);
        Matrix.setIdentityM(modelMatrix, 0);
        // Every bit is set, overriding the selective bits above, so the first draw after onUpdate
        // uploads colors, vertices and transform.
        current.dirtyFlags = 0x7fff;
        this.texture = texture;
        register();
        return true;
    }

    /**
     * 情報を更新します。
     */
    @Override
    public final void onUpdate() {
        // onDraw reads only snapshot, so a setter takes effect on screen only after this copy.
        snapshot.x = current.x;
        snapshot.y = current.y;
        snapshot.offsetX = current.offsetX;
        snapshot.offsetY = current.offsetY;
        snapshot.width = current.width;
        snapshot.height = current.height;
        snapshot.clip.red = current.clip.red;
        snapshot.clip.green = current.clip.green;
        snapshot.clip.blue = current.clip.blue;
        snapshot.clip.alpha = current.clip.alpha;
        snapshot.red = current.red;
        snapshot.green = current.green;
        snapshot.blue = current.blue;
        snapshot.alpha = current.alpha;
        snapshot.scaleX = current.scaleX;
        snapshot.scaleY = current.scaleY;
        snapshot.tiling = current.tiling;
        snapshot.flip = current.flip;
        snapshot.rotation = current.rotation;
        snapshot.pivotX = current.pivotX;
        snapshot.pivotY = current.pivotY;
        // Bits are ORed so any not yet consumed by onDraw survive, and current then starts clean
        // for the next setters.
        snapshot.dirtyFlags |= current.dirtyFlags;
        current.dirtyFlags = 0;
    }

    /**
     * スプライトのY方向の拡大縮小率を指定します。
     *
     * @param scaleY Y方向の拡大縮小率を設定します。
     */
    public final void setScaleY(final float scaleY) {
        // Only the vertical percentage changes, and scaleX is kept.
        if (current.scaleY != scaleY) {
            current.scaleY = scaleY;
            current.dirtyFlags |= 4;
        }
    }

    /**
     * X座標を指定します。
     *
     * @param x X座標を指定します。
     */
    public final void setX(final int x) {
        setPosition(x, current.y);
    }

    /**
     * 座標のオフセットを設定します。
     * 全ての座標指定は設定された値の影響を受けます。
     *
     * @param offsetX X方向のオフセットを設定します。
     * @param offsetY Y方向のオフセットを設定します。
     */
    public final void setOffset(final int offsetX, final int offsetY) {
        // The offset is added to the position in onDraw, so it shifts the sprite without changing
        // getX or getY.
        if (current.offsetX != offsetX || current.offsetY != offsetY) {
            current.offsetX = offsetX;
            current.offsetY = offsetY;
            current.dirtyFlags |= 4;
        }
    }

    /**
     * 色を変更します。
     *
     * @param red 赤色を変更します。
     * @param green 緑色を変更します。
     * @param blue 青色を変更します。
     */
    public final void setColor(
            final int red,
            final int green,
            final int blue) {

        // Alpha is kept from the current state.
        setColor(red, green, blue, current.alpha);
    }

    /**
     * 色と透明度を設定します。
     *
     * @param red 赤色成分を設定します。
     * @param green 緑色成分を設定します。
     * @param blue 青色成分を設定します。
     * @param alpha アルファ値を設定します。
     */
    public final void setColor(
            final int red,
            final int green,
            final int blue,
            final int alpha) {

        // Each channel is clamped to 0..255, so 300 becomes 255 and -5 becomes 0, which also keeps
        // the short casts below in range.
        int r = red;
        if (r < 0) {
            r = 0;
        }
        if (r > 255) {
            r = 255;
        }
        int g = green;
        if (g < 0) {
            g = 0;
        }
        if (g > 255) {
            g = 255;
        }
        int b = blue;
        if (b < 0) {
            b = 0;
        }
        if (b > 255) {
            b = 255;
        }
        int a = alpha;
        if (a < 0) {
            a = 0;
        }
        if (a > 255) {
            a = 255;
        }

        // Only an actual change sets bit 1, which re-uploads the color block.
        if (current.red != r
                || current.green != g
                || current.blue != b
                || current.alpha != a) {
            current.red = (short) r;
            current.green = (short) g;
            current.blue = (short) b;
            current.alpha = (short) a;
            current.dirtyFlags |= 1;
        }
    }

    /**
     * Y座標を設定します。
     *
     * @param y Y座標を設定します。
     */
    public final void setY(final int y) {
        setPosition(current.x, y);
    }

    /**
     * スプライトの表示サイズを設定します。
     * テクスチャのスケールを変更したい場合は setScale() を使います。
     *
     * @param w 幅を設定します。
     * @param h 高さを設定します。
     */
    public final void setSize(final int w, final int h) {
        // Bit 2 rebuilds the vertices; untextured quads use this size directly, and textured ones
        // reach it through the stretch factor.
        if (current.width != w || current.height != h) {
            current.width = w;
            current.height = h;
            current.dirtyFlags |= 2;
        }
    }

    /**
     * 幅を設定します。
     *
     * @param w 幅を設定します。
     */
    public final void setWidth(final int w) {
        setSize(w, current.height);
    }

    /**
     * 画像の中心点の座標を設定します。
     *
     * @param pivotX X方向の中心点を設定します。
     * @param pivotY Y方向の中心点を設定します。
     */
    public final void setPivot(final int pivotX, final int pivotY) {
        // The pivot is in sprite pixels, and rotation and scale both happen around it.
        if (current.pivotX != pivotX || current.pivotY != pivotY) {
            current.pivotX = pivotX;
            current.pivotY = pivotY;
            current.dirtyFlags |= 4;
        }
    }

    /**
     * 高さを設定します。
     * テクスチャのスケールを変更したい場合は setScale() を使います。
     *
     * @param h 高さを設定します。
     */
    public final void setHeight(final int h) {
        setSize(current.width, h);
    }

    /**
     * 透明度を設定します。
     *
     * @param alpha アルファ値を設定します。
     */
    public final void setAlpha(final int alpha) {
        setColor(current.red, current.green, current.blue, alpha);
    }

    /**
     * スプライトの傾き角度を設定します。
     *
     * @param newRotation 傾き角度を設定します。
     */
    public final void setRotation(final int newRotation) {
        // The loops bring the angle into -360..360: 725 gives 5 and -400 gives -40, while 360 and
        // -360 stay as they are.
        int rot = newRotation;
        if (rot > 0) {
            while (rot > 360) {
                rot -= 360;
            }
        }
        if (rot < 0) {
            while (rot < -360) {
                rot += 360;
            }
        }
        if (current.rotation != rot) {
            current.rotation = rot;
            current.dirtyFlags |= 4;
        }
    }

    /**
     * X座標を取得します。
     *
     * @return 現在のX座標を返します。
     */
    public final int getX() {
        // Getters return current values, which reach the screen only after onUpdate copies them.
        return current.x;
    }

    /**
     * 座標を取得します。
     *
     * @return 現在のY座標を返します。
     */
    public final int getY() {
        return current.y;
    }

    /**
     * 座標のオフセットをリセットします。
     */
    public final void resetPosition() {
        setOffset(0, 0);
    }

    /**
     * 幅を取得します。
     *
     * @return 幅を返します。
     */
    public final int getWidth() {
        return current.width;
    }

    /**
     * 高さを取得します。
     *
     * @return 高さを返します。
     */
    public final int getHeight() {
        return current.height;
    }

    /**
     * 現在の傾き角度を取得します。
     *
     * @return 有効範囲にループされた角度を返します。
     */
    public final int getRotation() {
        return current.rotation;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected final void finalize() {
        try {
            // Finalization also hands the buffer to the recycler pool, and any error from the base
            // finalizer is ignored.
            releaseBuffer();
        } finally {
            try {
                super.finalize();
            } catch (Throwable e) {}
        }
    }

    /**
     * 頂点座標・色バッファ
     */
    private int bufferId;

    /**
     * バッファ変更検出用コンテキスト
     */
    private GL10 glContext = null;

    /**
     * 現在の状態を保持します。
     */
    private volatile SpriteState current = new SpriteState();

    /**
     * スナップショットを保持します。
     */
    private volatile SpriteState snapshot = new SpriteState();

    /**
     * モデルマトリックス
     */
    private float[] modelMatrix = new float[16];

    /**
     * テクスチャスケール変換用マトリックス
     */
    private float[] textureMatrix = new float[16];

    /**
     * 描画対象のテクスチャ
     */
    private Texture texture;

    /**
     * 幅
     */
    int width;

    /**
     * 高さ
     */
    int height;

    /**
     * 頂点座標バッファ
     */
    private TileCell[] vertexFrames = null;

    /**
     * スプライトのブレンドモード
     */
    private BlendMode blendMode;

    /**
     * 割り当てたバッファ位置の最大を記録
     */
    public static int maxBufferId = 0;

    /**
     * 解放したいバッファ
     */
    private static Stack<BufferRecycler> freePool = new Stack<BufferRecycler>();
}
