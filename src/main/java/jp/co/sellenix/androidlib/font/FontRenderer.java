package jp.co.sellenix.androidlib.font;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;

//--------------------------------------------------------------------------------
// FontRenderer
public final class FontRenderer {
	
	// メンバー
	private boolean ready = false;;
	private int fontSize = 32;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Typeface typeface = defaultTypeface;
	private Paint.FontMetrics metrics = null;
	private int cellWidth = 0;
	private int cellHeight = 0;
	private int baseline = 0;

	// [キャッシュ系]
	private Bitmap atlas = null;
	private Canvas atlasCanvas = null;
	private GlyphLayout layout = null;
	private GlyphLayout activeLayout = null;
	
	// [static]
	private static final Typeface defaultTypeface = Typeface.create(Typeface.DEFAULT, 0);
	// ワークエリア系
	private static char[] charBuffer = null;
	private static Bitmap scratchBitmap = null;
	private static Canvas scratchCanvas = null;
	private static int[] zeroPixels = null;
	private static Rect srcRect = null;
	private static Rect dstRect = null;

	
	// [static]static初期化
	static {
		charBuffer = new char[3];
		for (int i = 0; i < charBuffer.length; i++) {
			charBuffer[i] = '\u0000';
		}
		scratchBitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ALPHA_8);
		scratchCanvas = new Canvas(scratchBitmap);
		zeroPixels = new int[128];
		for (int i = 0; i < zeroPixels.length; i++) {
			zeroPixels[i] = 0;
		}
		srcRect = new Rect(0,0,128,128);
		dstRect = new Rect(0,0,128,128);
	};
	
	
	// [メンバーメソッド]コンストラクタ
	public FontRenderer() {
		// デフォルトで作る
		this.initialize(32, 1024, 1024);
	}
	
	public FontRenderer(int _atlasWidth, int _atlasHeight) {
		// 任意のアトラスサイズで作る　フォントサイズは24px
		this.initialize(24, _atlasWidth, _atlasHeight);
	}
	
	private boolean initialize(int _fontSize, int _atlasWidth, int _atlasHeight) {

		this.reset();
		
		fontSize = ((_fontSize>0) ? _fontSize : 32);
		
		paint.setColor(-1);
		paint.setTextSize(fontSize);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setAntiAlias(true);
		
		metrics = paint.getFontMetrics();
		baseline = fontSize;
		cellWidth = fontSize;
		cellHeight = (int)Math.ceil(baseline + Math.abs(metrics.bottom));
		
		atlas = Bitmap.createBitmap(_atlasWidth, _atlasHeight, Bitmap.Config.ARGB_8888);
		atlasCanvas = new Canvas(atlas);
		atlasCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		
		setTypeface(null, null);
		
		ready = true;
		
		return true;
	}
	
	public final void reset() {
		ready = false;

		metrics = null;
		cellHeight = cellWidth = baseline = 32;
		
		atlasCanvas = null;
		if (atlas != null) {
			atlas.recycle();
		}
		atlas = null;

		activeLayout = null;
		layout = null;
	}

	public final boolean drawChar(char chr, int col, int row) {
		// 指定文字を、アトラスのcolumn, rowのセルに描画する。
		// 既に描画されている場合は上書きする。タイルの確保はアプリ側の責任。

		if (!ready)
			return false;

		synchronized (scratchBitmap) {
			// アトラス上の指定column, rowを左上とする矩形にcharBufferの文字を描画する。
			int sx = col * cellWidth;
			int sy = row * cellHeight;
			
			if (activeLayout == null) {
				if (layout == null) {
					layout = new GlyphLayout();
					layout.setTypeface(typeface);
				}
				activeLayout = layout;
				activeLayout.setSize(fontSize);
			}
			
			charBuffer[0] = chr;
			
			// スクラッチをクリア。
			scratchCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			
			// layoutから描画ベースライン座標を得る。
			int bx = 0;
			int by = 0;
			
			Rect rect = activeLayout.getRect("" + chr);
			if (rect != null) {
				bx = rect.left;
				by = rect.top;
			}
			
			// スクラッチに文字を描画。
			paint.setTypeface(typeface);
			
			scratchCanvas.drawText(charBuffer, 0, 1, 0 + bx, by + baseline, paint);
			// アトラス上のセルをクリアする。
			if (atlas != null) {
				for (int i = 0; i < cellHeight; i++) {
					atlas.setPixels(zeroPixels, 0, cellWidth, sx, sy + i, cellWidth, 1);
				}
			}
			
			// スクラッチをアトラスに転送。
			srcRect.set(0,0,cellWidth,cellHeight);
			dstRect.set(sx,sy,cellWidth+sx,cellHeight+sy);
			
			// この方法ならcellWidthとcellHeightが違っても描けるっぽい
			atlasCanvas.drawBitmap(scratchBitmap, srcRect, dstRect, paint);
			return true;
		}
	}

	public final boolean setTypeface(Typeface face, GlyphLayout layout) {
		// タイプフェイスと使用するレイアウトを設定する。
		// faceがnullの時はデフォルトのタイプフェイス、layoutがnullの時はdrawChar()時に内部のレイアウトを使う。

		typeface = ((face != null) ? face : defaultTypeface);
		if (paint != null) {
			paint.setTypeface(typeface);
		}

		if (layout == null) {
			activeLayout = null;
		} else {
			activeLayout = layout;
		}
		return true;
	}
	
	// サイズ取得系
	public final int getFontSize() { return(fontSize); }
	public final Bitmap getAtlas() { return atlas; }
	public final int getColumns() { return (cellWidth != 0 ? ( atlas!=null ? atlas.getWidth() : 0) / cellWidth : 0); }
	public final int getRows() { return (cellHeight != 0 ? ( atlas!=null ? atlas.getHeight() : 0) / cellHeight : 0); }
	public final int getCellWidth() { return cellWidth; }
	public final int getCellHeight() { return cellHeight; }

}  // end class FontRenderer
