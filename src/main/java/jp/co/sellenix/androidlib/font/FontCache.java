/*
 * Keeps a glyph cache in one OpenGL texture. The texture is split into 128-pixel pages, each drawn
 * by its own FontRenderer bitmap, and every page is split into cells that GlyphSlot entries track.
 * reinitialize must run first: it builds the pages, the slots and the character-to-slot table, and
 * only then enables the cache. cacheChar and releaseChar keep a reference count per slot; when a
 * new character takes a free slot, its glyph is drawn into the page bitmap and that page is marked
 * dirty. updateTexture, called with the GL context, creates the texture when needed, redraws held
 * glyphs after a font change and uploads dirty pages; bindTexture then binds it.
 */
package jp.co.sellenix.androidlib.font;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.opengl.GLES10;
import android.opengl.GLUtils;

import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.GLBufferPool;
import jp.co.sellenix.androidlib.graphics.GLStateCache;
import jp.co.sellenix.androidlib.graphics.TextureDeleter;
import jp.co.sellenix.androidlib.util.Logger;

public final class FontCache {
	private static final int kPageMinimumSize = 512;
	private static final int kTextureMinimumSize = 1024 * 1;
	private static final int kCacheCellSize = alignedSize(128, 128);
	private static final int kNarrowEncMaxCode = 0xffff;
	
	/* baseSizeを2のべき乗に切り上げ、pixelSizeを2のべき乗に切り上げた値以上になるまでその倍数を取る */
	private static int alignedSize( int pixelSize, int baseSize ) {
		// Example alignedSize(300, 100): base becomes 128, limit becomes 512, and pixels steps
		// 128, 256, 384, 512, so it returns 512; reinitialize gets 1024 and 512 this way.
		int base, limit, pixels;
		for( base = 1; base < baseSize; base <<= 1 ) {
		}
		for( limit = 1; limit < pixelSize; limit <<= 1 ) {
		}
		for( pixels = base; pixels < limit; pixels += base ) {
		}
		return pixels;
	}
	
	private boolean enabled = false;
	private String fontFilePath = null;
	private volatile boolean fontChanged = false;
	/**
	 * Indexed by char value over all 65536 codes; -1 means never cached. An entry may still point
	 * at a slot that has since been reused, so readers compare the slot's character.
	 */
	private short[] charSlotIndex = null;
	private GlyphSlot[] slots = null;
	private FontRenderer[] pages = null;
	private GlyphLayout fontInfo = new GlyphLayout();
	/**
	 * Where the round-robin search for a free slot starts next, so reuse spreads over all slots.
	 */
	private short nextEvictIndex = 0;
	private int textureWidth = 0, textureHeight = 0;
	private int pageColumns = 0, pageRows = 0;
	private int textureId = 0;
	/**
	 * Context the current texture was created in; passing a different context to updateTexture
	 * forces a new texture.
	 */
	private GL10 glContext = null;
	/**
	 * One flag per page whose bitmap has changed but has not yet been uploaded.
	 */
	private volatile boolean[] dirtyPages = null;
	
	public float getBaselineRatio() {
		// Returns cell height over cell width of page 0, or 1.0 when there are no pages or the
		// width is zero.
		int cellw = (pages == null) ? 0 : pages [0].getCellWidth();
		if( cellw <= 0 ) {
			return 1.0f;
		}
		return (float)((pages == null) ? 0 : pages [0].getCellHeight()) / (float)cellw;
	}
	
	public synchronized void releaseChar( char c ) {
		if( enabled == false ) {
			return;
		}
		
		short index = charSlotIndex [c];
		if( index < 0 || index >= slots.length ) {
			return;
		}
		GlyphSlot slot = slots [index];
		// The count never goes below zero, so extra releases are ignored; at zero the slot becomes
		// reusable but its glyph stays drawn.
		if( slot.useCount <= 0 ) {
			return;
		}
		--slot.useCount;
		return;
	}
	
	public synchronized boolean cacheChar( char c, float[] texCoords ) {
		if( enabled == false ) {
			return false;
		}
		
		// The slot is reused only if the index is valid and the slot still holds c; otherwise a
		// free slot is looked up.
		short index = charSlotIndex [c];
		boolean cachable = (index >= 0 && index < slots.length);
		if( cachable == false || (cachable && slots [index].character != c) ) {
			if( slots != null ) {
				int count = slots.length;
				cachable = false;
				// Scans every slot at most once, starting at nextEvictIndex and wrapping. The
				// first slot with no references is taken even if it still holds another glyph,
				// whose old table entry then fails the character check.
				index = (short)(nextEvictIndex % count);
				for( int i = 0; i < count; ++i ) {
					if( slots [index].useCount <= 0 ) {
						cachable = true;
						nextEvictIndex = (short)((index + 1) % count);
						break;
					}
					index = (short)((index + 1) % count);
				}
			}
			
			// Every slot is referenced, so nothing is drawn and no reference is taken.
			if( cachable == false ) {
				Logger.error( "Failed getEmptyCacheIndex. cache is full" );
				return false;
			} else {
				charSlotIndex [c] = index;
			}
			
			slots [index].character = c;
			slots [index].useCount = 1;
			
			// Draws into the page bitmap only; the GPU copy changes on the next updateTexture.
			drawGlyph( slots [index] );
		} else {
			++slots [index].useCount;
		}
		
		if( texCoords != null ) {
			// The reference just taken is given back, so the failed call leaves counts unchanged.
			if( texCoords.length < 4 ) {
				releaseChar( c );
				return false;
			}
			GlyphSlot glyph = slots [index];
			int fx = pages [0].getCellWidth();
			int fy = pages [0].getCellHeight();
			short tx = glyph.pixelX;
			short ty = glyph.pixelY;
			int pw = textureWidth;
			int ph = textureHeight;
			// Coordinates are u0, v0, u1, v1 as fractions of the texture; for example, a slot at
			// pixelX 256 in a 1024-wide texture gives u0 0.25.
			texCoords [0] = (float)tx / (float)pw;
			texCoords [1] = (float)ty / (float)ph;
			texCoords [2] = (float)(tx + fx) / (float)pw;
			texCoords [3] = (float)(ty + fy) / (float)ph;
		}
		return true;
	}
	
	public synchronized boolean setFontFilePath2( String path ) {
		long fontStart = System.nanoTime();
		if( path != null ) {
			// Blank or whitespace-only paths mean the default font, the same as null.
			path = path.trim();
			path = (path.length() > 0) ? path : null;
		}
		
		Typeface tf = null;
		boolean result = true;
		if( path == null ) {
			if( fontFilePath != null ) {
				fontChanged = true;
				fontFilePath = null;
			}
		} else {
			// fontChanged is only set here, never cleared; updateTexture clears it after redrawing
			// glyphs.
			if( fontFilePath == null ) {
				fontChanged = true;
			} else if( !fontFilePath.equals( path ) ) {
				fontChanged = true;
			}
			
			if( fontChanged ) {
				fontFilePath = path;
				try {
					tf = Typeface.createFromFile( path );
				} catch( Exception ex ) {
					Logger.error( "フォント作成失敗[" + path + "]" );
					result = false;
				}
			}
		}
		
		if( fontChanged ) {
			fontInfo.setTypeface( tf );
		}
		// Layout runs on every call, using the font size of page 0, or 0 before pages exist.
		fontInfo.layout((pages == null) ? 0 : pages[0].getFontSize(), fontChanged );
		if( result && fontChanged ) {
			if( pages != null ) {
				for( int i = 0, size = pages.length; i < size; ++i ) {
					pages [i].setTypeface( tf, fontInfo );
				}
			}
		}
		
		if( AppState.debugMode ) {
			long time = TimeUnit.NANOSECONDS.toMillis( System.nanoTime() - fontStart );
			Logger.debug( "FontCache::setFontFilePath("
				+ ((path == null) ? "標準" : path) + ")"
				+ " [" + ((fontChanged) ? "変更あり" : "変更なし") + "]  "
				+ time + "ms");
		}
		return result;
	}
	
	public synchronized boolean updateTexture( GL10 gl ) {
		if( gl == null ) {
			return false;
		}
		if( pages == null ) {
			return false;
		}
		if( dirtyPages == null ) {
			return false;
		}
		
		// After a font change, unreferenced slots are emptied so they re-render on demand, and
		// referenced slots are redrawn with the new typeface.
		if( fontChanged ) {
			Logger.debug( "フォント変更したので、フォントキャッシュ更新" );
			fontChanged = false;
			if( slots != null ) {
				for( int i = 0, size = slots.length; i < size; ++i ) {
					GlyphSlot slot = slots [i];
					if( slot.useCount <= 0 ) {
						slot.character = 0;
						slot.useCount = 0;
					} else {
						if( slot.character > 0 ) {
							drawGlyph( slot );
						}
					}
				}
			}
		}
		
		// A texture is created on first use and whenever the caller passes a different GL context
		// than the recorded one.
		if( (textureId <= 0) || (gl != glContext) ) {
			int[] newTextures = new int [1];
			GLES10.glGenTextures( 1, newTextures, 0 );
			textureId = newTextures [0];
			
			if( textureId > 0 ) {
				GLES10.glBindTexture( GLES10.GL_TEXTURE_2D, textureId );
				GLBufferPool.checkGlError();
				GLES10.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR );
				GLBufferPool.checkGlError();
				GLES10.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR );
				GLBufferPool.checkGlError();
				GLES10.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE );
				GLBufferPool.checkGlError();
				GLES10.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE );
				GLBufferPool.checkGlError();
				
				// Allocates empty RGBA storage at the full texture size; all pages are then
				// flagged so their bitmaps are uploaded into it.
				GLES10.glTexImage2D( GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, textureWidth, textureHeight, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null );
				GLES10.glFinish();
				for( int i = 0, size = dirtyPages.length; i < size; ++i ) {
					dirtyPages [i] = true;
				}
				
				glContext = gl;
			}
		}
		if( textureId <= 0 ) {
			return false;
		}
		
		if( dirtyPages != null ) {
			long updateStart = System.nanoTime();
			int atlasX, atlasY;
			int count = 0;
			
			// Page index runs row-major, matching reinitialize; the page at column x, row y is
			// copied to pixel (128x, 128y).
			for( int y = 0, pageIndex = 0; y < pageRows; ++y ) {
				atlasY = (kCacheCellSize * y);
				for( int x = 0; x < pageColumns; ++x, ++pageIndex ) {
					if( ! dirtyPages [pageIndex] ) {
						continue;
					}
					
					atlasX = (kCacheCellSize * x);
					Bitmap atlas = pages [pageIndex].getAtlas();
					gl.glBindTexture( GL10.GL_TEXTURE_2D, textureId );
					GLUtils.texSubImage2D( GL10.GL_TEXTURE_2D, 0, atlasX, atlasY, atlas );
					dirtyPages [pageIndex] = false;
					++count;
				}
			}
			
			if( count > 0 ) {
				// Waits for the uploads only when something was copied.
				GLES10.glFinish();
				if( AppState.debugMode ) {
					long time = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - updateStart);
					Logger.debug( "フォントテクスチャ更新[" + count + "枚] " + time + "ms");
				}
			}
		}
		return true;
	}
	
	/**
	 * Not synchronized, and does nothing until updateTexture has created a texture.
	 */
	public void bindTexture( GL10 gl ) {
		if( (textureId > 0) && (gl != null) ) {
			GLStateCache.setTexturing( true );
			gl.glBindTexture( GL10.GL_TEXTURE_2D, textureId );
		}
	}
	
	private void releaseTexture() {
		/* OpenGLコンテキストが既に存在しないかもしれないので、
		 * 直に削除しないように削除リクエストだけ送る
		 */
		if( (textureId > 0) && (AppState.surfaceView != null) && (AppState.gl != null) && (AppState.gl == glContext) ) {
			TextureDeleter texture = new TextureDeleter();
			texture.setup( glContext, null, textureId );
			AppState.surfaceView.queueEvent2( texture );
		}
		textureId = 0;
		glContext = null;
		
		// Pending uploads are cleared because no texture remains; the next texture creation flags
		// every page again.
		if( dirtyPages != null ) {
			for( int i = 0, size = dirtyPages.length; i < size; ++i ) {
				dirtyPages [i] = false;
			}
		}
	}
	
	public synchronized boolean reinitialize() {
		int fontSize = kCacheCellSize;
		// enabled is cleared first and set last, so cacheChar and releaseChar do nothing while the
		// tables are rebuilt.
		enabled = false;
		fontFilePath = null;
		fontChanged = false;
		fontInfo = new GlyphLayout();
		charSlotIndex = null;
		slots = null;
		
		if( pages != null ) {
			for( int i = 0, size = pages.length; i < size; ++i ) {
				pages [i].reset();
			}
		}
		pages = null;
		nextEvictIndex = 0;
		textureWidth = 0;
		textureHeight = 0;
		pageRows = 0;
		pageColumns = 0;
		
		releaseTexture();
		// With 128-pixel cells this gives a 1024 by 512 texture: 8 columns, 4 rows, 32 pages.
		int width = kTextureMinimumSize, height = kPageMinimumSize;
		if( width < fontSize ) {
			width = fontSize;
		}
		if( height < fontSize ) {
			height = fontSize;
		}
		width = alignedSize( width, kCacheCellSize );
		height = alignedSize( height, kCacheCellSize );
		
		textureWidth = width;
		textureHeight = height;
		int columns = textureWidth / kCacheCellSize;
		int rows = textureHeight / kCacheCellSize;
		pageColumns = columns;
		pageRows = rows;
		
		int pageCount = columns * rows;
		pages = new FontRenderer [pageCount];
		dirtyPages = new boolean [pageCount];
		for( int i = 0; i < pageCount; ++i ) {
			pages [i] = new FontRenderer(kCacheCellSize, kCacheCellSize);
			dirtyPages [i] = false;
		}
		
		// One entry for every char value, each starting at -1.
		charSlotIndex = new short [kNarrowEncMaxCode + 1];
		for( int i = 0; i < charSlotIndex.length; ++i ) {
			charSlotIndex [i] = -1;
		}
		
		int cellCountX = pages [0].getColumns();
		int cellCountY = pages [0].getRows();
		// Slots are ordered page by page, then row-major by cell within a page, as the loops below
		// fill them.
		slots = new GlyphSlot [pageCount * cellCountX * cellCountY];
		for( int i = 0; i < slots.length; ++i ) {
			slots [i] = new GlyphSlot(this);
		}
		Logger.debug("フォントキャッシュに書き込み可能な文字数[" + slots.length + "]");
		
		int baseX = 0, baseY = 0, curX = 0, curY = 0;
		int slotIndex = 0, pageIndex = 0, cellWidth = pages[0].getCellWidth(), cellHeight = pages[0].getCellHeight();
		
		for( int row = 0; row < rows; ++row ) {
			baseY = kCacheCellSize * row;
			for( int column = 0; column < columns; ++column, ++pageIndex ) {
				baseX = kCacheCellSize * column;
				for( short cy = 0; cy < cellCountY; ++cy ) {
					curY = baseY + (cy * cellHeight);
					for( short cx = 0; cx < cellCountX; ++cx ) {
						GlyphSlot slot = slots [slotIndex++];
						slot.pageIndex = pageIndex;
						slot.character = 0;
						slot.useCount = 0;
						curX = baseX + (cx * cellWidth);
						// Pixel positions are absolute in the texture, so cacheChar turns them
						// directly into coordinates.
						slot.pixelX = (short)curX;
						slot.pixelY = (short)curY;
						slot.cellX = (short)cx;
						slot.cellY = cy;
					}
				}
			}
		}
		
		// Resets the layout to the default font; fontFilePath is already null, so no change is
		// flagged.
		setFontFilePath2( null );
		enabled = true;
		return true;
	}
	
	/**
	 * Draws into the page bitmap and marks the page for upload; returns false on bad indices.
	 */
	private boolean drawGlyph( GlyphSlot glyph ) {
		if( pages == null ) {
			return false;
		}
		if( dirtyPages == null ) {
			return false;
		}
		if( glyph.pageIndex >= pages.length ) {
			return false;
		}
		int page = glyph.pageIndex;
		if( (glyph.cellX >= pages [page].getColumns()) || (glyph.cellY >= pages [page].getRows()) ) {
			Logger.error( "FontCache::drawFontToTexture : index error (" + glyph.cellX + "," + glyph.cellY + ")" );
			return false;
		}
		pages [page].drawChar( glyph.character, glyph.cellX, glyph.cellY );
		dirtyPages [page] = true;
		return true;
	}
	
	public synchronized boolean cacheString(String text) {
		if (text == null)
			return false;
		
		boolean result = true;
		int length = text.length();
		for (int i=0; i<length; i++) {
			char c = text.charAt(i);
			// Each char is cached and its reference released at once, so glyphs are drawn but stay
			// evictable; the loop stops at the first failure.
			result &= cacheChar(c, null);
			if (result) {
				releaseChar(c);
			} else {
				break;
			}
		}
		return result;
	}

	/**
	 * True when any page waits for upload by updateTexture.
	 */
	public synchronized boolean isDirty() {
		boolean dirty = false;
		if (dirtyPages != null) {
			int count = dirtyPages.length;
			for (int i=0; i<count && !dirty; i++) {
				dirty |= dirtyPages[i];
			}
		}
		return dirty;
	}
	
	@Override
	protected final void finalize() {
		try {
			// Queues deletion of the GL texture if its context is still current; exceptions are
			// swallowed.
			releaseTexture();
		} catch (Exception ignore) {
			// 解放時の例外は無視する
		} finally {
			try {
				super.finalize();
			} catch (Throwable ignore) {
				// 親の終了処理の例外は無視する
			}
		}
	}
}
