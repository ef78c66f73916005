/*
 * Loads images into OpenGL ES textures split into tiles, keeping one GL texture name per tile in a
 * 144-slot array, along with the GL10 context each name was created on. Input is either a .pt2
 * file or any image BitmapFactory can decode. A .pt2 file has a 16-byte header and one 16-byte
 * record per tile, describing compressed chunks that native code expands into a shared direct
 * buffer. For a bitmap, each tile is copied out and converted from ARGB to RGBA. loadImageOnThread
 * and createEmptyTextureOnThread run on TextureThread, hand each tile to the surface view's event
 * queue as a TextureCreator, and wait until pending is cleared. bindTileTexture works with a
 * context directly and, when the recorded context differs, releases every tile and rebuilds them
 * synchronously.
 */
package jp.co.sellenix.androidlib.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.io.FileLoader;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * テクスチャの読み込み、保持、解放を行うクラスです.
 * 取得した画素情報は TileGrid を使ってタイルに分割し、タイルごとにテクスチャ ID を持ちます.
 * @see jp.co.sellenix.androidlib.graphics.TileGrid
 */
public class Texture
{
    /** 共有バッファを使う処理の排他用オブジェクトです. */
    public static Object LOCK = new Object();
    /** 現在バインドされているテクスチャ ID です. -1 はバインドなしを表します. */
    private static int boundTextureId = -1;
    /** テクスチャの読み込み状態です.
     * 1:テクスチャスレッドから生成を依頼, 2:OpenGL ES コンテキスト上で直接生成.
     */
    public volatile static int loadState = 0;

    /** 圧縮データの読み込み用バッファです. */
    private static byte[] readBytes = null;
    /** 展開先のダイレクトバッファです. */
    private static ByteBuffer readByteBuffer = null;
    /** readByteBuffer の IntBuffer ビューです. */
    private static IntBuffer readIntBuffer = null;
    /** ビットマップの画素取得用バッファです. */
    private static int[] pixelBuffer = null;
    /** ビットマップのデコード設定です. */
    private static BitmapFactory.Options decodeOptions = null;
    /** テクスチャ生成タスクのプールです. */
    private static Stack taskPool;
    /** テクスチャ削除タスクのプールです. */
    private static Stack releaseTaskPool;
    /** テクスチャ ID 配列のプールです. */
    private static Stack intArrayPool;
    /** OpenGL ES コンテキスト配列のプールです. */
    private static Stack glArrayPool;

    /**
     * Sets up storage shared by every instance: a staging array and a direct buffer of equal size
     * for compressed chunks, a pixel array for bitmap tiles, one set of decode options, and pools
     * of 128 creator tasks, 128 deleter tasks and 128 pairs of 144-slot id and context arrays.
     */
    static
    {
        if (readIntBuffer == null)
        {
            // 0x100000 + 0x10 = 1048592 bytes; readCompressedChunk reads a whole chunk into this
            // array, so one chunk can be at most this long.
            readBytes = new byte[0x100000 + 0x0010];
            // Same capacity as readBytes, so any chunk that fits the array also fits at the tail
            // of this buffer, where readCompressedChunk places it.
            readByteBuffer = ByteBuffer.allocateDirect(0x100000 + 0x0010);
            // The order must be set before asIntBuffer, because the view takes the order in effect
            // when it is created. With big-endian, an int 0xRRGGBBAA written through readIntBuffer
            // lies in memory as the bytes R, G, B, A, which is the layout a GL_RGBA,
            // GL_UNSIGNED_BYTE upload reads.
            readByteBuffer.order(ByteOrder.BIG_ENDIAN);
            // Shares memory with readByteBuffer: pixels written through this view are the same
            // bytes ReflectToneCurve modifies and uploadTexture sends to GL.
            readIntBuffer = readByteBuffer.asIntBuffer();
        }

        if (pixelBuffer == null)
        {
            // (1024 * 1024) / 4 = 262144 ints, which is 1 MiB of pixel data; copyBitmapToBuffer
            // cuts the row count so x2 * y2 never exceeds this length.
            pixelBuffer = new int[(1024 * 1024) / 4];
        }

        if (decodeOptions == null)
        {
            // One options object serves every decode: full size, unscaled, ARGB_8888, so getPixels
            // returns 32-bit ARGB ints that ARGB2IntBufRGBA then reorders.
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inJustDecodeBounds = false;
            decodeOptions.inDither = false;
            decodeOptions.inPurgeable = true;
            decodeOptions.inSampleSize = 1;
            decodeOptions.inScaled = false;
            decodeOptions.mCancel = false;
            decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            decodeOptions.inTempStorage = null;
        }

        // Stack methods are synchronized on their own, but each empty() followed by pop()
        // elsewhere is wrapped in a synchronized block so the pair acts as one step.
        taskPool = new Stack();
        releaseTaskPool = new Stack();
        for (int i = 0; i < 128; i++)
        {
            taskPool.push(new TextureCreator());
            releaseTaskPool.push(new TextureDeleter());
        }
        intArrayPool = new Stack();
        glArrayPool = new Stack();
        for (int i = 0; i < 128; i++)
        {
            // 144 = 12 * 12, one slot for each index textureIndex can return.
            int[] ids = new int[144];
            GL10[] m_gl = new GL10[144];
            for (int j = 0; j < ids.length; j++)
            {
                ids[j] = 0;
            }
            for (int j = 0; j < m_gl.length; j++)
            {
                m_gl[j] = null;
            }
            intArrayPool.push(ids);
            glArrayPool.push(m_gl);
        }
    }

    /** テクスチャのハンドルです. */
    private int[] textureIds = null;
    /** このテクスチャが使用された OpenGL ES コンテキストです.<br>
     * 常に setTexture で現在のコンテキストと比較し、
     * 異なっている場合全てのテクスチャを削除して新しくテクスチャ生成を走らせる必要があります.
     */
    private GL10[] glContexts = null;
    /** テクスチャの生成に使用したパスです. */
    private String path = null;
    /** テクスチャの幅です. */
    private int width;
    /** テクスチャの高さです. */
    private int height;
    /** 読み込み中のビットマップです. */
    private Bitmap bitmap = null;
    /** テクスチャ分割状態を保持します. */
    private TileGrid splitter;
    /** トーンカーブです. */
    private byte[] toneCurve = null;

    /** 読み込み失敗フラグ. */
    private volatile boolean failed;
    /** 生成タスクの完了待ちフラグ. */
    private volatile boolean pending;

    /** 再利用可能フラグ.
     * 有効でデバッグモードでない場合、.png の読み込みは常に同名の .pt2 ファイルを使用する.
     */
    private boolean reusable;
    /** enabledフラグ. */
    private final boolean enabled = true;

    /** コンストラクタ. */
    public Texture()
    {
        // reusable starts true, so outside debug mode loadImage swaps a .png path for .pt2 unless
        // disableReuse was called first.
        this.reusable = true;
        this.splitter = new TileGrid();
        // Leaves textureIds and glContexts null; bindTileTexture does nothing until a loader takes
        // arrays from the pools.
        this.resetState();
    }

    /** バインドされているテクスチャを結合はずします. */
    public static void unbind()
    {
        // Turns texturing off through GLStateCache and marks the cached binding as none.
        GLStateCache.setTexturing(false);
        boundTextureId = -1;
    }

    /** textureId 配列を初期化してプールへ戻します.
     * @param ids 戻す配列です.
     */
    private static void recycleIntArray(final int[] ids)
    {
        // Null is accepted, so loaders can pass textureIds before its first allocation.
        if (ids == null)
        {
            return;
        }
        // Zeroing before the push means a pooled array holds no old GL names; obtainIntArray
        // zeroes again on the way out.
        int j = 0;
        while (j < ids.length)
        {
            ids[j] = 0;
            j++;
        }
        // Locked on the pool itself, the same monitor obtainIntArray uses, so pushes and pops from
        // different threads do not interleave.
        synchronized (intArrayPool)
        {
            intArrayPool.push(ids);
        }
    }

    /** コンテキスト配列を初期化してプールへ戻します.
     * @param gl 戻す配列です.
     */
    private static void recycleGlArray(final GL10[] gl)
    {
        // Null is accepted, so loaders can pass glContexts before its first allocation.
        if (gl == null)
        {
            return;
        }
        // Clearing each slot stops pooled arrays from keeping old GL10 contexts reachable, and it
        // means a reused array never matches a current context by accident.
        int j = 0;
        while (j < gl.length)
        {
            gl[j] = null;
            j++;
        }
        synchronized (glArrayPool)
        {
            glArrayPool.push(gl);
        }
    }

    /** Reads past size bytes of input; false at the stream's end or on a read error. */
    private static boolean skipBytes(final InputStream input, final long size)
    {
        try
        {
            // InputStream.skip may return 0 before the end of the stream, so a zero result falls
            // back to read(): -1 means end of stream (false), and any other byte counts as one
            // skipped. Example: size 10, skip gives 6, then 0, then read gives a byte, so left
            // goes 10, 4, 3 and skipping continues.
            long left = size;
            while (left > 0)
            {
                final long n = input.skip(left);
                if (n > 0)
                {
                    left -= n;
                }
                else if (input.read() < 0)
                {
                    return false;
                }
                else
                {
                    left--;
                }
            }
            return true;
        }
        catch (final IOException ex)
        {
            return false;
        }
    }

    /** pt2 形式の圧縮イメージバッファを読み込みます.
     * @param byteBuf ByteBufferです.
     * @param input InputStreamです.
     * @param size size値です.
     * @param curve トーンカーブです.
     * @return true:成功
     */
    private boolean readCompressedChunk(final ByteBuffer byteBuf, final InputStream input, final int size, final byte[] curve)
    {
        boolean result = false;
        try
        {
            final byte[] work = readBytes;
            // 取得
            int done = 0;
            // read may return fewer bytes than asked, so this loops until size bytes are in
            // readBytes; -1 before that fails the chunk. A size of 0 reads nothing.
            while (done < size)
            {
                final int n = input.read(work, done, size - done);
                if (n < 0)
                {
                    return false;
                }
                done += n;
            }
            // 読み込み
            byteBuf.clear();
            // Copies the compressed bytes to the end of the buffer, from capacity - size up to
            // capacity. Example: size 4000 in the 1048592-byte buffer starts at 1044592, and that
            // same offset is what the decoder receives as the start of the compressed data.
            byteBuf.position(byteBuf.capacity() - size);
            byteBuf.put(work, 0, size);
            // Position returns to 0 before decoding; the decoders are given the start offset as an
            // argument and do not take it from the position.
            byteBuf.position(0);
            // Runs once per chunk, so every tile read through this method requests a collection.
            System.gc();
            // 展開
            if (curve == null)
            {
                DeLZ77(byteBuf, byteBuf.capacity() - size);
            }
            else
            {
                DeLZ77ToneCurve(byteBuf, byteBuf.capacity() - size, curve);
            }
            result = true;
        }
        catch (final IOException ex)
        {
        }
        // An IOException gives false; by then part of the chunk may have been consumed, so the
        // stream is no longer at the start of the next chunk.
        return result;
    }

    /** ファイルからテクスチャを復元します.
     * @param gl OpenGL 描画コンテキスト
     * @param loadPath テクスチャのパス
     * @param tone トーンカーブです.
     * @return true:成功
     */
    private boolean restoreFromFile(final GL10 gl, final String loadPath, final byte[] tone)
    {
        // Synchronous rebuild used by bindTileTexture after a context change: each tile is decoded
        // and uploaded on gl at once, with no TextureCreator task. Null gl or path returns false
        // before anything is touched.
        if (gl == null || loadPath == null)
        {
            return false;
        }
        InputStream input = null;
        final long curr = System.nanoTime();
        // The last four characters choose the format, so loadPath must be at least four characters
        // long or substring throws.
        if (".pt2".equals(loadPath.substring(loadPath.length() - 4)))
        {
            long timeRead = 0;
            long timeTexture = 0;
            try
            {
                // 開く
                input = FileLoader.open(loadPath);
                if (input == null)
                {
                    return false;
                }
                // 最初の16バイトのみ情報なので読み込む
                final byte[] buf = new byte[16];
                try
                {
                    // A single read call fills the header; its return count is not examined.
                    input.read(buf);
                }
                catch (final IOException ex)
                {
                    return false;
                }
                // 幅
                width = ((buf[5] & 0x00FF) << 8) | (buf[4] & 0x00FF);
                // 高さ
                height = ((buf[7] & 0x00FF) << 8) | (buf[6] & 0x00FF);
                // 列数
                final int w = buf[8] & 0x00FF;
                // 行数
                final int h = buf[9] & 0x00FF;
                // 情報
                final byte[][] info = new byte[w * h][16];
                // Records follow the header in row-major order, one per tile, and the compressed
                // chunks come after all the records, in the same order.
                int idx = 0;
                for (int y = 0; y < h; y++)
                {
                    for (int x = 0; x < w; x++)
                    {
                        try
                        {
                            input.read(info[idx]);
                            idx++;
                        }
                        catch (final IOException ex)
                        {
                            return false;
                        }
                    }
                }
                // The grid is sized from the header's width and height, while the loops below use
                // the file's own column and row counts; textureIndex maps each file tile (x, y) to
                // a slot.
                this.splitter.resetToDefault();
                this.splitter.setSize(width, height);
                // テクスチャを再生成し glGen
                recycleIntArray(textureIds);
                textureIds = obtainIntArray();
                recycleGlArray(glContexts);
                glContexts = obtainGlArray();
                // 列数と行数を取り出す
                for (int y = 0; y < h; y++)
                {
                    for (int x = 0; x < w; x++)
                    {
                        // Timing only; the sums feed the debug log after the loops.
                        final long tR = System.nanoTime();
                        // 実際の画像
                        idx = y * w + x;
                        // 幅
                        final int wi = ((info[idx][13] & 0x00FF) << 8) | (info[idx][12] & 0x00FF);
                        // 高さ
                        final int he = ((info[idx][15] & 0x00FF) << 8) | (info[idx][14] & 0x00FF);
                        // データサイズ
                        final int size = ((info[idx][11] & 0x00FF) << 24) | ((info[idx][10] & 0x00FF) << 16) | ((info[idx][9] & 0x00FF) << 8) | ((info[idx][8] & 0x00FF));
                        // テクスチャのインデックスを取得
                        final int index = textureIndex(x, y);
                        // A tile at column or row 12 or beyond has no slot, so its chunk is
                        // skipped with skipBytes and the stream stays lined up with the next
                        // tile's data.
                        if (index >= 0)
                        {
                            final long tR2;
                            // LOCK covers both decode and upload, because both use the shared
                            // readByteBuffer and readIntBuffer.
                            synchronized (LOCK)
                            {
                                // バッファへ
                                if (!this.readCompressedChunk(readByteBuffer, input, size, tone))
                                {
                                    return false;
                                }
                                tR2 = System.nanoTime();
                                // readIntBuffer views the memory the decoder just filled; the
                                // upload reads wi * he * 4 bytes from it.
                                this.uploadTexture(gl, readIntBuffer, index, wi, he);
                                // 2 marks an upload made directly on a GL context, as opposed to
                                // 1, which the texture-thread loader sets.
                                loadState = 2;
                            }
                            // ok
                            final long tT2 = System.nanoTime();
                            // Read time runs from the start of the tile to the end of decoding;
                            // texture time runs from there to the end of the upload, so waiting
                            // for LOCK counts as read time.
                            timeRead += tR2 - tR;
                            timeTexture += tT2 - tR2;
                        }
                        else if (!skipBytes(input, size))
                        {
                            return false;
                        }
                    }
                }
                // Logged in milliseconds after all tiles; on an early return nothing is logged.
                Logger.debug("timeRead:"
                        + TimeUnit.MILLISECONDS.convert(timeRead, TimeUnit.NANOSECONDS)
                        + " timeTexture:"
                        + TimeUnit.MILLISECONDS
                                .convert(timeTexture, TimeUnit.NANOSECONDS));
            }
            finally
            {
                if (input != null)
                {
                    try
                    {
                        input.close();
                    }
                    catch (final IOException ex)
                    {
                    }
                }
                // The .pt2 path never creates a bitmap; this only clears one left behind by
                // another load.
                if (bitmap != null)
                {
                    bitmap.recycle();
                }
                bitmap = null;
            }
        }
        else
        {
            // Any extension other than .pt2 goes through BitmapFactory with the shared
            // decodeOptions.
            try
            {
                // 開く
                input = FileLoader.open(loadPath);
                if (input == null)
                {
                    return false;
                }
                // ビットマップを生成
                bitmap = BitmapFactory.decodeStream(input, null,
                        decodeOptions);
                // Null means the stream could not be decoded; the finally block still closes the
                // input.
                if (bitmap == null)
                {
                    return false;
                }
                width = bitmap.getWidth();
                height = bitmap.getHeight();
                // Here the grid, not the file, decides the layout: column and row counts, offsets
                // and sizes all come from the splitter after setSize.
                this.splitter.resetToDefault();
                this.splitter.setSize(width, height);
                // テクスチャを再生成し glGen
                recycleIntArray(textureIds);
                textureIds = obtainIntArray();
                recycleGlArray(glContexts);
                glContexts = obtainGlArray();
                // 列数と行数を取り出す
                final int w = this.splitter.getColumnCount();
                final int h = this.splitter.getRowCount();
                for (int y = 0; y < h; y++)
                {
                    for (int x = 0; x < w; x++)
                    {
                        // 左上の座標
                        final int expX = this.splitter
                                .getColumnOffset(x);
                        final int expY = this.splitter
                                .getRowOffset(y);
                        // テクスチャの大きさ
                        final int expW = this.splitter
                                .getColumnWidth(x);
                        final int expH = this.splitter
                                .getRowHeight(y);
                        // テクスチャのインデックスを取得
                        final int index = textureIndex(x, y);
                        if (index >= 0)
                        {
                            synchronized (LOCK)
                            {
                                // Copies the tile using expW as the row stride, then converts it
                                // to RGBA in readIntBuffer. The curve then covers expW * expH * 4
                                // bytes, four per pixel; a 256 x 256 tile gives 262144 bytes.
                                this.copyBitmapToBuffer(
                                        readIntBuffer, expW, this.bitmap,
                                        expX, expY, expW, expH);
                                if (tone != null)
                                {
                                    this.ReflectToneCurve(readByteBuffer, expW * expH * 4, tone);
                                }
                                // テクスチャを設定
                                this.uploadTexture(gl, readIntBuffer, index, expW, expH);
                                loadState = 2;
                            }
                        }
                    }
                }
            }
            finally
            {
                if (input != null)
                {
                    try
                    {
                        input.close();
                    }
                    catch (final IOException ex)
                    {
                    }
                }
                if (bitmap != null)
                {
                    bitmap.recycle();
                }
                bitmap = null;
            }
        }
        // Total time for the whole rebuild, including open and decode, in milliseconds.
        Logger
                .debug("Texture::restoreTexture("
                        + loadPath
                        + ") is "
                        + TimeUnit.MILLISECONDS.convert(System.nanoTime()
                                - curr, TimeUnit.NANOSECONDS) + "ms");
        // True even when some tiles fell outside the 12 x 12 slots; only open, header, record,
        // chunk, skip or decode failures return false.
        return true;
    }

    /** 白紙のテクスチャを生成します.
     * @param gl OpenGL 描画コンテキスト
     * @param w 幅
     * @param h 高さ
     * @return true:成功
     */
    private synchronized boolean createEmptyTexture(final GL10 gl, final int w, final int h)
    {
        // Synchronous counterpart of createEmptyTextureOnThread, called by bindTileTexture when no
        // path is stored.
        width = w;
        height = h;
        // The larger side is passed as the max tile size, and the check below logs an error if the
        // grid still has more than one column or row; either way only slot 0 is created.
        this.splitter.setMaxSize(w >= h ? w : h);
        this.splitter.setSize(w, h);
        // テクスチャを再生成し glGen
        recycleIntArray(textureIds);
        textureIds = obtainIntArray();
        recycleGlArray(glContexts);
        glContexts = obtainGlArray();
        // 分割されないことを確認する
        final int w2 = this.splitter.getColumnCount();
        final int h2 = this.splitter.getRowCount();
        if (w2 > 1 || h2 > 1)
        {
            Logger
                    .error("Texture::createEmptyTextureImp() Texture Split Failed ");
        }
        // 2のべき乗に調整
        int size = 1;
        while (size < width)
        {
            size *= 2;
        }
        final int adjW = size;
        size = 1;
        while (size < height)
        {
            size *= 2;
        }
        final int adjH = size;
        final int index = textureIndex(0, 0);
        // A null buffer makes glTexImage2D allocate storage without pixel data, so the texture's
        // contents start undefined.
        this.uploadTexture(gl, null, index, adjW, adjH);
        return true;
    }

    /** タイルの列と行から格納するべきインデックスを取得します.
     * @param x タイルの列
     * @param y タイルの行
     * @return テクスチャのインデックス. 範囲外なら -1
     */
    private static int textureIndex(final int x, final int y)
    {
        // Row-major over a 12 x 12 canvas: (3, 2) gives 2 * 12 + 3 = 27, (11, 11) gives 143, and a
        // negative coordinate or one of 12 or more gives -1.
        final int canvas = 12;
        return ((x >= 0 && y >= 0) && (x < canvas && y < canvas)) ? (y * canvas + x)
                : -1;
    }

    /** プールから textureId 配列を取得します.
     * @return プールから取得した textureId 配列
     */
    private static int[] obtainIntArray()
    {
        int[] ids;
        synchronized (intArrayPool)
        {
            // An empty pool is not an error; a fresh 144-slot array is made instead.
            if (intArrayPool.empty())
            {
                ids = new int[144];
            }
            else
            {
                ids = (int[]) intArrayPool.pop();
            }
        }
        // Zeroed outside the lock, since the popped array is no longer in the pool.
        for (int j = 0; j < ids.length; j++)
        {
            ids[j] = 0;
        }
        return ids;
    }

    /** プールから配列を取得します.
     * @return プールから配列を取得
     */
    private static GL10[] obtainGlArray()
    {
        GL10[] m_gl;
        synchronized (glArrayPool)
        {
            // An empty pool is not an error; a fresh 144-slot array is made instead.
            if (glArrayPool.empty())
            {
                m_gl = new GL10[144];
            }
            else
            {
                m_gl = (GL10[]) glArrayPool.pop();
            }
        }
        // Cleared outside the lock, since the popped array is no longer in the pool.
        for (int j = 0; j < m_gl.length; j++)
        {
            m_gl[j] = null;
        }
        return m_gl;
    }

    /** テクスチャの状態を初期化します. */
    private void resetState()
    {
        // Only drops references: arrays still referenced here are not returned to the pools, so
        // waitAndRelease calls releaseResources first.
        this.path = null;
        this.toneCurve = null;
        this.width = (this.height = 0);
        this.failed = false;
        this.pending = false;
        this.textureIds = null;
        this.bitmap = null;
        this.glContexts = null;
        // Returns the grid to its defaults, so getSubRegions reflects no image until the next
        // load.
        this.splitter.resetToDefault();
    }

    /** 現在の OpenGL ES コンテキストで生成したテクスチャの削除を依頼し、
     * テクスチャ ID 配列とコンテキスト配列をプールへ戻します.
     */
    private synchronized void releaseResources()
    {
        // Deletion is queued only when a surface view and a current context exist; otherwise the
        // arrays are still pooled below and the GL names are simply dropped.
        if (textureIds != null && AppState.surfaceView != null
                && AppState.gl != null && glContexts != null)
        {
            TextureDeleter task;
            for (int index = 0; index < textureIds.length; index++)
            {
                // A zero slot was never generated and needs no deletion.
                if (textureIds[index] != 0)
                {
                    // Only names whose recorded context is the current AppState.gl get a deleter;
                    // names made on any other context are passed over.
                    if (index < glContexts.length
                            && glContexts[index] != null
                            && glContexts[index] == AppState.gl)
                    {
                        synchronized (releaseTaskPool)
                        {
                            if (releaseTaskPool.empty())
                            {
                                task = new TextureDeleter();
                            }
                            else
                            {
                                task = (TextureDeleter) releaseTaskPool
                                        .pop();
                            }
                        }
                        // Each deleter receives the context, the name value and the pool it
                        // belongs to, and runs later through the surface view's queueEvent2.
                        task.setup(glContexts[index], releaseTaskPool,
                                textureIds[index]);
                        AppState.surfaceView.queueEvent2(task);
                    }
                }
            }
        }
        // 初期化
        recycleIntArray(textureIds);
        recycleGlArray(glContexts);
        glContexts = null;
        textureIds = null;
    }

    /** bitmapからint(RGBA)のバッファへ変換...
     * @param buffer
     *            変換するバッファ
     * @param texW
     *            テクスチャの幅
     * @param bitmap
     *            転送するビットマップ
     * @param offsetX
     *            幅 加算値
     * @param offsetY
     *            高さ 加算値
     * @param cx
     *            幅
     * @param cy
     *            高さ
     */
    final void copyBitmapToBuffer(final IntBuffer buffer, final int texW,
            final Bitmap bitmap, final int offsetX, final int offsetY,
            final int cx,
            final int cy)
    {
        final long time = System.nanoTime();
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        int x2 = cx;
        int y2 = cy;
        // Clamps the copy to the bitmap's edges. Example: bitmap width 1000, offsetX 768, cx 256
        // gives x2 = 232.
        if (offsetX + x2 > w)
        {
            x2 = w - offsetX;
        }
        if (offsetY + y2 > h)
        {
            y2 = h - offsetY;
        }
        // テクスチャ幅を超えないようにする
        if (x2 > texW)
        {
            x2 = texW;
        }
        // Cuts the row count so x2 * y2 fits pixelBuffer: with x2 = 1024, at most 262144 / 1024 =
        // 256 rows are copied.
        if (x2 * y2 > pixelBuffer.length)
        {
            y2 = pixelBuffer.length / x2;
        }
        final long time2 = System.nanoTime();
        // Rows are written with stride texW, so in each row the columns from x2 to texW - 1 keep
        // whatever pixelBuffer held before.
        bitmap.getPixels(pixelBuffer, 0, texW, offsetX, offsetY, x2, y2);
        // Gives other threads a turn between the copy and the conversion.
        Thread.yield();
        final long time3 = TimeUnit.MILLISECONDS.convert(System.nanoTime() - time2, TimeUnit.NANOSECONDS);
        final long tick4 = System.nanoTime();
        // Converts texW * y2 pixels, that is full stride-wide rows, from ARGB into the RGBA buffer
        // the caller passed.
        ARGB2IntBufRGBA(pixelBuffer, buffer, texW * y2);
        final long time4 = TimeUnit.MILLISECONDS.convert(System.nanoTime() - tick4, TimeUnit.NANOSECONDS);
        final long time5 = TimeUnit.MILLISECONDS.convert(System.nanoTime() - time, TimeUnit.NANOSECONDS);
        // The logged percentage is 100 minus the getPixels time as a share of the whole call.
        Logger.debug("Texture::copyToBuffer " + y2 * texW + "byte is "
                + time5
                + "ms conv process "
                + (100 - (int) ((time3 + 0.0f) / time5 * 100))
                + "%(read="
                + time3
                + "ms,conv="
                + time4
                + "ms,write=0ms)");
    }

    /**
     * このクラスに関連付けたテクスチャをOpenGL ESにバインドします.
     * @param gl OpenGL ES コンテキスト
     */
    public final void setTexture2(final GL10 gl)
    {
        // Binds only the tile at column 0, row 0 (slot 0).
        this.bindTileTexture(gl, 0, 0);
    }

    /**
     * このクラスに関連付けたテクスチャをOpenGL ESにバインドします.
     * コンテキストが異なる場合はテクスチャを再生成します.
     * @param gl OpenGL ES コンテキスト
     * @param x テクスチャチップのX座標
     * @param y テクスチャチップのY座標
     */
    public final synchronized void bindTileTexture(final GL10 gl, final int x, final int y)
    {
        // Does nothing while no arrays exist, so binding before any load has run is silent.
        if (gl != null && textureIds != null)
        {
            final int idx = textureIndex(x, y);
            // Coordinates outside 0..11 give -1 and bind nothing.
            if (idx >= 0 && idx < textureIds.length)
            {
                if (glContexts == null)
                {
                    Logger.error("m_gl==null on setTexture()");
                }
                else if (idx >= glContexts.length)
                {
                    Logger
                            .error("index >= m_gl.length on setTexture()");
                }
                else if (!(glContexts[idx] != null && glContexts[idx] == gl))
                {
                    this.releaseResources();
                    if (!(this.path != null ? this.restoreFromFile(gl,
                            this.path, this.toneCurve) : this
                            .createEmptyTexture(gl, this.width, this.height)))
                    {
                        // A failed rebuild returns with nothing bound, leaving the arrays in
                        // whatever state the rebuild reached.
                        return;
                    }
                    // Clears the cached id before the recursive call; that call checks the context
                    // recorded for the slot again and binds if it now matches gl.
                    boundTextureId = -1;
                    this.bindTileTexture(gl, x, y);
                    return;
                }
                // Texturing is switched on through GLStateCache before every bind, and the bound
                // name is then cached.
                GLStateCache.setTexturing(true);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[idx]);
                boundTextureId = textureIds[idx];
            }
        }
    }

    /**
     * 読み込み失敗フラグを設定します.
     * @param value プリペアフラグの値
     */
    final synchronized void setFailed(final boolean value)
    {
        this.failed = value;
    }

    /**
     * 指定された位置のデータを、OpenGL ES コンテキストが使用出来る状態にします.
     * @param x テクスチャX座標
     * @param y テクスチャY座標
     * @return true:成功
     */
    public final synchronized boolean prepareTile(final int x, final int y)
    {
        // Cancels queued work and clears this texture first, so earlier tiles and the stored path
        // are gone before the region request is queued.
        this.waitAndRelease();
        if (AppState.surfaceView == null)
        {
            return false;
        }
        // The result is whatever queueRegion reports; with no surface view nothing is queued and
        // false is returned.
        return TextureThread.getInstance().queueRegion(this, x, y);
    }

    /**
     * ファイルから読み込んでテクスチャを生成します.
     * @param path ファイルのパスです.
     * @return true:エラーなし
     */
    public final synchronized boolean loadFile(final String path)
    {
        // Same as loadImage with no tone curve.
        return this.loadImage(path, null);
    }

    /**
     * ファイルから読み込んでテクスチャを生成します.
     * .png の場合は、条件に応じて同名の .pt2 ファイルを使用します.
     * @param path ファイルのパスです.
     * @param tone トーンカーブです.
     * @return true:エラーなし
     */
    public final synchronized boolean loadImage(final String path,
            final byte[] tone)
    {
        boolean result = false;
        // Blocks until TextureThread lets go of this texture, then frees its tiles; the old path
        // and curve are cleared before the new ones are stored.
        this.waitAndRelease();
        // With no surface view nothing is stored or queued and false is returned, leaving the
        // texture empty.
        if (AppState.surfaceView != null)
        {
            // pt2 チェック
            String filename = path;
            // Only an exact lowercase .png suffix is rewritten, e.g. a/b.png becomes a/b.pt2; like
            // the other suffix checks, this needs a path at least four characters long.
            if (".png".equals(filename.substring(filename.length() - 4)))
            {
                final String n = filename.substring(0, filename.length() - 4) + ".pt2";
                // Outside debug mode, with reuse on, the .pt2 name is taken without checking that
                // the file exists; otherwise it is used only when FileLoader.exists finds it.
                if (AppState.debugMode == false && reusable)
                {
                    // ファイルにする
                    filename = n;
                }
                else
                {
                    // 存在したらファイルをそれにする
                    if (FileLoader.exists(n))
                    {
                        filename = n;
                    }
                }
            }
            // Stored so bindTileTexture can rebuild from the same file, with the same curve, after
            // a context change.
            this.path = new String(filename);
            this.toneCurve = tone;
            // 読み込み
            result = TextureThread.getInstance().queueLoad(this,
                    filename, tone);
        }
        return result;
    }

    /**
     * アセットからバイナリ読み込みします.
     * @param input
     *            読み込み先のバッファ
     * @param loadPath
     *            アセットまでのパス
     * @param fileOffset
     *            切り出し開始位置
     * @param dataLen
     *            切り出しサイズ
     * @param curve
     *            トーンカーブ
     * @return true:成功
     */
    final boolean readFromAsset(final ByteBuffer input,
            final String loadPath, final int fileOffset,
            final int dataLen, final byte[] curve)
    {
        // Opens its own stream and closes it in every case; a null stream gives false.
        boolean result = false;
        final InputStream inputStream = FileLoader.open(loadPath);
        if (inputStream != null)
        {
            try
            {
                // Moves past fileOffset bytes with a single skip call; its return value is not
                // examined.
                inputStream.skip(fileOffset);
                // The chunk goes to the tail of input and is decoded there by readCompressedChunk;
                // this method takes no lock of its own.
                result = this.readCompressedChunk(input, inputStream, dataLen, curve);
            }
            catch (final IOException ex)
            {
                result = false;
            }
            finally
            {
                try
                {
                    inputStream.close();
                }
                catch (final IOException ex)
                {
                }
            }
        }
        return result;
    }

    /** バッファからOpenGL ES ライブラリを経由してテクスチャアップロードを行います.
     * @param gl OpenGL ESコンテキスト
     * @param buffer ByteBufferやIntBufferなどのDirectBufferに対応した Buffer 派生クラス
     * @param index テクスチャインデックス
     * @param ax アップロードするバッファの幅
     * @param ay アップロードするバッファの高さ
     * @return true:成功
     */
    final boolean uploadTexture(final GL10 gl, final Buffer buffer,
            final int index, final int ax, final int ay)
    {
        boolean result = false;
        // Returns false without any GL call while no array is allocated; index is expected to come
        // from textureIndex.
        if (textureIds != null && index < textureIds.length)
        {
            GLStateCache.setTexturing(true);
            // A fresh name is generated into textureIds[index] on every call; a name already in
            // that slot is overwritten, not deleted.
            GLES10.glGenTextures(1, textureIds, index);
            GLES10.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[index]);
            GLBufferPool.checkGlError();
            // Linear filtering for minification and magnification and clamp-to-edge on both axes;
            // no mipmaps are made.
            GLES10.glTexParameterf(GL10.GL_TEXTURE_2D,
                    GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            GLBufferPool.checkGlError();
            GLES10.glTexParameterf(GL10.GL_TEXTURE_2D,
                    GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLBufferPool.checkGlError();
            GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
                    GL10.GL_CLAMP_TO_EDGE);
            GLBufferPool.checkGlError();
            GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
                    GL10.GL_CLAMP_TO_EDGE);
            GLBufferPool.checkGlError();
            // Level 0 with RGBA internal and external formats of unsigned bytes, so each texel
            // takes 4 bytes: a 256 x 256 tile reads 262144 bytes from buffer.
            GLES10.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, ax, ay, 0,
                    GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
            GLBufferPool.checkGlError();
            if (glContexts != null && index < glContexts.length)
            {
                glContexts[index] = gl;
                // テクスチャの生成に使用した OpenGL ES コンテキストの状態を更新します.
                // このテクスチャを再利用するときにはこの OpenGL ES コンテキストの状態を参照し、
                // コンテキストが異なっている場合は再生成を行わなければなりません.
                if (glContexts[index] == null)
                {
                    Logger
                            .error("GL context is null at createTexture()");
                }
            }
            // 更新完了
            result = true;
        }
        return result;
    }

    /** 現在のシーンに必要なテクスチャの切り取り情報配列を返します.
     * @param startX シーンの x 座標
     * @param startY シーンの y 座標
     * @param width シーンの幅
     * @param height シーンの高さ
     * @return 現在のシーンに必要なテクスチャの切り取り情報配列
     */
    public final TileCell[] getSubRegions(final int startX, final int startY, final int width, final int height)
    {
        // The cells depend on the grid size set by the last load, or on the defaults after
        // resetState.
        return this.splitter.getCells(startX, startY, width, height);
    }

    /**
     * テクスチャスレッドから取り消せるまで待ち、テクスチャを解放して状態を初期化します.
     * 処理はスレッドをブロックし、取り消しが完了するまで戻りません.
     */
    public final void waitAndRelease()
    {
        final TextureThread th = TextureThread.getInstance();
        // cancel is retried every millisecond until TextureThread reports this texture released;
        // an interrupt is swallowed and the polling goes on.
        while (!th.cancel(this))
        {
            try
            {
                TimeUnit.MILLISECONDS.sleep(1);
            }
            catch (final InterruptedException e)
            {
            }
        }
        // The order matters: releaseResources needs the arrays that resetState sets to null.
        this.releaseResources();
        this.resetState();
    }

    /** ファイル読み込みを終了します.
     * @param failed 読み込み失敗フラグの値
     */
    final synchronized void markLoaded(final boolean failed)
    {
        // Clearing pending is what ends the wait loops in createEmptyTextureOnThread and
        // loadImageOnThread with success.
        this.failed = failed;
        this.pending = false;
    }

    /**
     * 空のテクスチャを割り当てます.
     * テクスチャスレッドから呼び出す必要があります.
     * @param w 幅
     * @param h 高さ
     * @return true:成功
     */
    final synchronized boolean createEmptyTextureOnThread(final int w,
            final int h)
    {
        // Any other thread gets false at once, before width, height or the arrays are changed.
        if (Thread.currentThread() != TextureThread.getInstance().getThread())
        {
            Logger.error("create texture must be in TextureThread");
            return false;
        }
        width = w;
        height = h;
        this.splitter.setMaxSize(w >= h ? w : h);
        this.splitter.setSize(w, h);
        // テクスチャを再生成し glGen
        recycleIntArray(textureIds);
        textureIds = obtainIntArray();
        recycleGlArray(glContexts);
        glContexts = obtainGlArray();
        // 分割されないことを確認する
        final int w2 = this.splitter.getColumnCount();
        final int h2 = this.splitter.getRowCount();
        if (w2 > 1 || h2 > 1)
        {
            Logger
                    .error("Texture::createEmptyTextureImp() Texture Split Failed ");
        }
        // 2のべき乗に調整
        int size = 1;
        while (size < width)
        {
            size *= 2;
        }
        final int adjW = size;
        size = 1;
        while (size < height)
        {
            size *= 2;
        }
        final int adjH = size;
        // Unlike createEmptyTexture, no GL call is made here: a TextureCreator with a null buffer
        // carries slot 0 and the power-of-two size to the surface view's queue.
        final int index = textureIndex(0, 0);
        TextureCreator task;
        synchronized (taskPool)
        {
            if (taskPool.empty())
            {
                task = new TextureCreator();
            }
            else
            {
                task = (TextureCreator) taskPool.pop();
            }
        }
        // pending is set before the task is queued, so a task that finishes quickly cannot clear
        // it before it is set.
        pending = true;
        task.setBufferSource(this, null, index, adjW, adjH, taskPool);
        AppState.surfaceView.queueEvent2(task);
        // 生成完了を待つ. 途中で解放された場合は失敗
        do
        {
            if (!this.pending)
            {
                return true;
            }
            try
            {
                this.wait(1);
            }
            catch (final InterruptedException ex)
            {
            }
        }
        while (textureIds != null);
        return false;
    }

    /**
     * ファイルから読み込んでテクスチャを生成します.
     * テクスチャスレッドから呼び出す必要があります.
     * @param loadPath
     *            ファイルのパスです.
     * @param tone
     *            トーンカーブです.
     * @return true 正常終了
     */
    final synchronized boolean loadImageOnThread(final String loadPath,
            final byte[] tone)
    {
        if (Thread.currentThread() != TextureThread.getInstance().getThread())
        {
            Logger.error("create texture must be in TextureThread");
            return false;
        }
        final long curr = System.nanoTime();
        InputStream input = null;
        // Same header and record layout as restoreFromFile, but every tile upload is handed to a
        // task instead of made here.
        if (".pt2".equals(loadPath.substring(loadPath.length() - 4)))
        {
            long timeRead = 0;
            long timeTexture = 0;
            try
            {
                // 開く
                input = FileLoader.open(loadPath);
                if (input == null)
                {
                    return false;
                }
                // 最初の16バイトのみ情報なので読み込む
                final byte[] buf = new byte[16];
                try
                {
                    input.read(buf);
                }
                catch (final IOException ex)
                {
                    return false;
                }
                // 幅
                width = ((buf[5] & 0x00FF) << 8) | (buf[4] & 0x00FF);
                // 高さ
                height = ((buf[7] & 0x00FF) << 8) | (buf[6] & 0x00FF);
                // 列数
                final int w = buf[8] & 0x00FF;
                // 行数
                final int h = buf[9] & 0x00FF;
                // 情報
                final byte[][] info = new byte[w * h][16];
                int idx = 0;
                for (int y = 0; y < h; y++)
                {
                    for (int x = 0; x < w; x++)
                    {
                        try
                        {
                            input.read(info[idx]);
                            idx++;
                        }
                        catch (final IOException ex)
                        {
                            return false;
                        }
                    }
                }
                this.splitter.resetToDefault();
                this.splitter.setSize(width, height);
                // テクスチャを再生成し glGen
                recycleIntArray(textureIds);
                textureIds = obtainIntArray();
                recycleGlArray(glContexts);
                glContexts = obtainGlArray();
                // 列数と行数を取り出す
                for (int y = 0; y < h; y++)
                {
                    nextTile: for (int x = 0; x < w; x++)
                    {
                        final long tR = System.nanoTime();
                        // 実際の画像
                        idx = y * w + x;
                        // 幅
                        final int wi = ((info[idx][13] & 0x00FF) << 8)
                                | (info[idx][12] & 0x00FF);
                        // 高さ
                        final int he = ((info[idx][15] & 0x00FF) << 8)
                                | (info[idx][14] & 0x00FF);
                        // データ位置
                        final int addr = ((info[idx][7] & 0x00FF) << 24)
                                | ((info[idx][6] & 0x00FF) << 16)
                                | ((info[idx][5] & 0x00FF) << 8)
                                | ((info[idx][4] & 0x00FF));
                        // データサイズ
                        final int size = ((info[idx][11] & 0x00FF) << 24)
                                | ((info[idx][10] & 0x00FF) << 16)
                                | ((info[idx][9] & 0x00FF) << 8)
                                | ((info[idx][8] & 0x00FF));
                        // テクスチャのインデックスを取得
                        final int index = textureIndex(x, y);
                        // Tiles outside the 12 x 12 grid are skipped, their bytes read past.
                        if (index < 0) {
                            if (!skipBytes(input, size)) { return false; }
                            continue;
                        }
                        // LOCK guards the decode into readByteBuffer; loadState 1 marks data
                        // prepared on the texture thread for a TextureCreator.
                        synchronized (LOCK)
                        {
                            // バッファへ
                            if (!this.readCompressedChunk(
                                    readByteBuffer, input, size, tone))
                            {
                                return false;
                            }
                            loadState = 1;
                        }
                        TextureCreator task;
                        synchronized (taskPool)
                        {
                            if (taskPool.empty())
                            {
                                task = new TextureCreator();
                            }
                            else
                            {
                                task = (TextureCreator) taskPool
                                        .pop();
                            }
                        }
                        final long tR2 = System.nanoTime();
                        // task
                        task.setBufferSource(this, readByteBuffer,
                                index, wi, he,
                                taskPool);
                        task.setFileSource(loadPath, tone, addr,
                                size);
                        // Set before queueing so a fast task cannot clear it before it is set.
                        pending = true;
                        AppState.surfaceView.queueEvent2(task);
                        // 生成完了を待つ. 途中で解放された場合は失敗
                        do
                        {
                            if (!this.pending)
                            {
                                // ok
                                final long tT2 = System.nanoTime();
                                timeRead += tR2 - tR;
                                timeTexture += tT2 - tR2;
                                // Leaves the wait loop and moves to the next column; the read and
                                // texture times count only completed tiles.
                                continue nextTile;
                            }
                            try
                            {
                                this.wait(1);
                            }
                            catch (final InterruptedException ex)
                            {
                            }
                        }
                        while (textureIds != null);
                        return false;
                    }
                }
                Logger.debug("timeRead:"
                        + TimeUnit.MILLISECONDS.convert(timeRead,
                                TimeUnit.NANOSECONDS)
                        + " timeTexture:"
                        + TimeUnit.MILLISECONDS.convert(
                                timeTexture, TimeUnit.NANOSECONDS));
            }
            finally
            {
                if (input != null)
                {
                    try
                    {
                        input.close();
                    }
                    catch (final IOException ex)
                    {
                    }
                }
                if (bitmap != null)
                {
                    bitmap.recycle();
                }
                bitmap = null;
            }
        }
        else
        {
            try
            {
                // Bitmap loads run on this thread too, and the decode time is logged on its own.
                final long tB1 = System.nanoTime();
                // 開く
                input = FileLoader.open(loadPath);
                if (input == null)
                {
                    return false;
                }
                // ビットマップを生成
                bitmap = BitmapFactory.decodeStream(input, null,
                        decodeOptions);
                if (bitmap == null)
                {
                    return false;
                }
                final long tB2 = System.nanoTime();
                Logger.debug("Create Bitmap "
                        + TimeUnit.MILLISECONDS.convert(tB2 - tB1,
                                TimeUnit.NANOSECONDS) + "ms");
                width = bitmap.getWidth();
                height = bitmap.getHeight();
                this.splitter.resetToDefault();
                this.splitter.setSize(width, height);
                // テクスチャを再生成し glGen
                recycleIntArray(textureIds);
                textureIds = obtainIntArray();
                recycleGlArray(glContexts);
                glContexts = obtainGlArray();
                // 列数と行数を取り出す
                final int w = this.splitter.getColumnCount();
                final int h = this.splitter.getRowCount();
                for (int y = 0; y < h; y++)
                {
                    // Same grid-driven layout as the bitmap path of restoreFromFile; tiles outside
                    // the 12 x 12 slots are passed over without a task.
                    nextTile: for (int x = 0; x < w; x++)
                    {
                        // 左上の座標
                        final int expX = this.splitter
                                .getColumnOffset(x);
                        final int expY = this.splitter
                                .getRowOffset(y);
                        // テクスチャの大きさ
                        final int expW = this.splitter
                                .getColumnWidth(x);
                        final int expH = this.splitter
                                .getRowHeight(y);
                        // テクスチャのインデックスを取得
                        final int index = textureIndex(x, y);
                        if (index >= 0)
                        {
                            synchronized (LOCK)
                            {
                                // The tile is converted, and tone-mapped when a curve is given,
                                // under LOCK; it is then handed over as readIntBuffer together
                                // with the bitmap, the curve and the tile rectangle.
                                this.copyBitmapToBuffer(
                                        readIntBuffer, expW,
                                        this.bitmap, expX,
                                        expY, expW, expH);
                                if (tone != null)
                                {
                                    this.ReflectToneCurve(
                                            readByteBuffer,
                                            expW * expH * 4,
                                            tone);
                                }
                                loadState = 1;
                            }
                            // タスクを入れる
                            TextureCreator task;
                            synchronized (taskPool)
                            {
                                if (taskPool.empty())
                                {
                                    task = new TextureCreator();
                                }
                                else
                                {
                                    task = (TextureCreator) taskPool
                                            .pop();
                                }
                            }
                            // task
                            task.setBufferSource(this,
                                    readIntBuffer, index, expW,
                                    expH, taskPool);
                            task.setBitmapSource(bitmap, tone,
                                    expX, expY, expW, expH);
                            // Set before queueing so a fast task cannot clear it before it is set.
                            pending = true;
                            AppState.surfaceView.queueEvent2(task);
                            // 生成完了を待つ. 途中で解放された場合は失敗
                            do
                            {
                                // Once this tile's task has cleared pending, the loop moves on to
                                // the next column; a release (textureIds null) ends the load with
                                // false.
                                if (!this.pending)
                                {
                                    continue nextTile;
                                }
                                try
                                {
                                    this.wait(1);
                                }
                                catch (final InterruptedException ex)
                                {
                                }
                            }
                            while (textureIds != null);
                            return false;
                        }
                    }
                }
            }
            finally
            {
                if (input != null)
                {
                    try
                    {
                        input.close();
                    }
                    catch (final IOException ex)
                    {
                    }
                }
                if (bitmap != null)
                {
                    bitmap.recycle();
                }
                // The bitmap is recycled only after the loop, when every tile's wait has ended, or
                // on an early return.
                bitmap = null;
            }
        }
        // This keeps failed as it is and clears pending.
        this.markLoaded(this.isFailed());
        Logger.debug("Texture::loadImageImp(" + loadPath + ") is "
                + TimeUnit.MILLISECONDS.convert(System.nanoTime() - curr,
                        TimeUnit.NANOSECONDS) + "ms");
        return true;
    }

    /**再利用をオフにする. */
    public final void disableReuse()
    {
        // Affects only later loadImage calls, and nothing in this class turns reuse back on.
        this.reusable = false;
    }

    /** テクスチャスレッドに問い合わせた読み込み状態を返します.
     * @return テクスチャスレッドの判定結果
     */
    public final synchronized boolean isLoaded()
    {
        // Returns TextureThread's isQueued answer for this texture; no field of this object is
        // consulted.
        return TextureThread.getInstance().isQueued(this);
    }

    /** 読み込み失敗フラグを取得します.
     * @return true:画像読込み失敗
     */
    public final synchronized boolean isFailed()
    {
        return failed;
    }

    /**
     * テクスチャ幅を取得します.
     * @return テクスチャの幅
     */
    public final int getWidth()
    {
        // Read without synchronization, while loaders on other threads write it.
        return width;
    }

    /**
     * Releases the tiles when the object is collected; any Exception is swallowed so
     * super.finalize still runs.
     */
    @Override
    protected void finalize()
    {
        try
        {
            try
            {
                this.releaseResources();
            }
            catch (Exception e)
            {}
        }
        finally
        {
            try
            {
                super.finalize();
            }
            catch (final Throwable ex)
            {
            }
        }
    }

    /**
     * テクスチャ高さを取得します.
     * @return テクスチャの高さ
     */
    public final int getHeight()
    {
        // Read without synchronization, while loaders on other threads write it.
        return height;
    }

    /** ARGB の画素配列を RGBA に変換してバッファへ書き込みます.
     * @param src int[]
     * @param dst IntBuffer
     * @param sz 画素数です.
     */
    private native void ARGB2IntBufRGBA(final int[] src, final IntBuffer dst, final int sz);

    /** ARGB の画素配列を RGBA に変換します.
     * @param pixels 配列バッファ
     * @param num 処理数
     */
    private native void ARGB2RGBA(final int[] pixels, final int num);

    /** エンディアンを調べる.
     */
    private native void CheckEndian();

    /** LZ77デコード.
     * @param buf 読み込むバイトバッファの参照
     * @param size 圧縮データの開始位置
     */
    private native void DeLZ77(final java.nio.ByteBuffer buf, final int size);

    /** LZ77デコード.
     * @param buf 読み込むバイトバッファの参照
     * @param size 圧縮データの開始位置
     */
    private native void DeLZ77C(final java.nio.ByteBuffer buf, final int size);

    /** LZ77トーンカーブ適用デコード.
     * @param buf 読み込むバイトバッファの参照
     * @param size 圧縮データの開始位置
     * @param tone トーンカーブ
     */
    private native void DeLZ77ToneCurve(final java.nio.ByteBuffer buf, final int size, final byte[] tone);

    /** トーンカーブを適用します.
     * @param buf 対象のバッファ
     * @param size バイト数
     * @param tone トーンカーブ
     */
    private native void ReflectToneCurve(final java.nio.ByteBuffer buf, final int size, final byte[] tone);
}
