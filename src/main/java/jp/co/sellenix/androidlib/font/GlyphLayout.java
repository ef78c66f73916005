/*
 * Measures where glyphs land when drawn at a given size and stores a placement rectangle per
 * string in rects. layout() draws each key string white on a black bitmap twice the size, finds
 * the inked bounds with measureBounds() and shifts them back by the 5-pixel draw margin. For a
 * fixed set of punctuation it then recomputes the rectangle to center or align the glyph in a
 * size-by-size cell. getRect() looks a string up, and FontRenderer uses the rectangle's left and
 * top as its drawing offset. Only strings already in rects are measured, and the constructor adds
 * "…" alone.
 */
package jp.co.sellenix.androidlib.font;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

//--------------------------------------------------------------------------------
// GlyphLayout
public final class GlyphLayout {
    // Fieid
    private static GlyphLayout instance = null;
    private static String emptyText = new String("");
    private static int defaultSize = 24;
    /**
     * Keys are the strings to measure; each value stays null until layout() has run.
     */
    public HashMap rects = null;
    public int size = 0; // サイズ
    public Typeface typeface = null; // タイプフェイス
    private boolean ready = false; // 準備完了
    /**
     * Never assigned in this class's code, so it stays 0 wherever the bracket and punctuation
     * branches add it.
     */
    private int baselineOffset = 0;
    int textColor = Color.rgb(255, 255, 255);

    // Method
    public GlyphLayout() {
        rects = new HashMap();
        ready = false;
        rects.put("…", null);
    }
    
    private static Rect measureBounds(Bitmap bitmap) {
        // ビットマップ内の含まれるテキストの範囲を得る
        Rect rect = new Rect(0, 0, 0, 0);
        // Any pixel other than opaque black counts as ink. The row-by-row pass seeds the rectangle
        // at the first ink pixel and tracks the lowest ink row. The column-by-column pass then
        // widens left, right, top and bottom to cover every ink pixel. Bounds are inclusive pixel
        // indices, and a bitmap with no ink gives (0,0,0,0).
        int intCol = 0;
        int intRow = 0;
        boolean hasInit = false;

        intRow = 0;
        while (intRow < bitmap.getHeight()) {
            intCol = 0;
            while (intCol < bitmap.getWidth()) {
                if (Color.rgb(0, 0, 0) != bitmap.getPixel(intCol, intRow)) {
                    if (false == hasInit) {
                        rect.top = intRow;
                        rect.bottom = intRow;
                        rect.left = intCol;
                        rect.right = intCol;
                        hasInit = true;
                    } else {
                        rect.bottom = intRow;
                    }
                }
                intCol++;
            }
            intRow++;
        }

        intCol = 0;
        while (intCol < bitmap.getWidth()) {
            intRow = 0;
            while (intRow < bitmap.getHeight()) {
                if (Color.rgb(0, 0, 0) != bitmap.getPixel(intCol, intRow)) {
                    if (rect.top > intRow) {
                        rect.top = intRow;
                    }
                    if (rect.left > intCol) {
                        rect.left = intCol;
                    }
                    if (rect.bottom < intRow) {
                        rect.bottom = intRow;
                    }
                    if (rect.right < intCol) {
                        rect.right = intCol;
                    }
                }
                intRow++;
            }
            intCol++;
        }
        return rect;
    }

    public final Rect getRect(String _char) {
        // 指定文字列の矩形を見つけるメソッド
        Set<Map.Entry<String, Rect>> itemSet = rects.entrySet();
        for (Map.Entry<String, Rect> item : itemSet) {
            // Linear scan with compareTo; a string that is not a key, or whose rectangle has not
            // been laid out yet, gives null.
            if (0 == item.getKey().compareTo(_char)) {
                return item.getValue();
            }
        }
        return null;
    }
    
    public final void setSize(int _size) {
        // Remeasures only when the size differs from the last layout.
        layout(_size, false);
    }

    public final void layout(int _size, boolean force) {
        if (_size != size || force) {
            size = _size;
            Bitmap bitmap;
            // 今の矩形のデータを取得
            Set<Map.Entry<String, Rect>> itemSet = rects.entrySet();
            for (Map.Entry<String, Rect> item : itemSet) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setTextSize(size);
                if (typeface != null) {
                    paint.setTypeface(typeface);
                }

                String str = item.getKey();
                // A 2×size square leaves room for the glyph, drawn 5 pixels in with its baseline
                // at size + 5; size 24 gives a 48×48 bitmap with the baseline at y = 29.
                bitmap = Bitmap.createBitmap(size * 2, size * 2, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                paint.setColor(Color.rgb(0, 0, 0));
                canvas.drawRect(0, 0, size * 2, size * 2, paint);
                textColor = Color.rgb(255, 255, 255);
                paint.setColor(textColor);
                canvas.drawText(str, 5, size + 5, paint);  // テキストを描画
                // サイズを計測
                Rect rect = measureBounds(bitmap);
                // Removing the margin makes the bounds relative to the draw origin, which puts the
                // baseline at y = size.
                rect.top -= 5;
                rect.bottom -= 5;
                rect.left -= 5;
                rect.right -= 5;
                // 幅、高さを計算
                int w = rect.right - rect.left + 1;
                int h = rect.bottom - rect.top + 1;
                
                // 文字種ごとに描画位置を補正
                if (str.compareTo("ー") == 0 || str.compareTo("…") == 0 || str.compareTo("－") == 0
                        || str.compareTo("―") == 0 || str.compareTo("‥") == 0) {
                    // 横幅を示す文字なのでセンタリングを行う
                    int offset = 0 - rect.left;
                    // Centers horizontally, so left 2 with w 20 at size 24 gives 2 + (-2) = 0.
                    // Vertically, with ink top 10 and bottom 12 (h = 3), offset is 24 + 12 = 36;
                    // subtracting 21 / 2 = 10 gives 26, and adding 21 % 2 = 1 gives bottom 27 and
                    // top 3.
                    rect.left = (size - w) / 2 + offset;
                    offset = size + (size - rect.bottom);
                    offset -= (size - h) / 2;
                    offset += (size - h) % 2;  // 必要なら1ドットのずれを補正
                    rect.bottom = offset;
                    rect.top = rect.bottom - size;

                } else if (str.compareTo("」") == 0 || str.compareTo("”") == 0) {
                    // 閉じ括弧
                    // センタリング補正
                    rect.left = 0 - rect.left;
                    int y = (size - h) % 2;
                    rect.bottom = size - rect.top + baselineOffset - y;  // 1ドットを削除
                    rect.top = rect.bottom - size;
                } else if (str.compareTo("「") == 0 || str.compareTo("“") == 0) {
                    // 左カギ括弧
                    rect.left = size - rect.right;
                    int y = (size - h) % 2;
                    rect.bottom = size - rect.bottom;
                    rect.bottom = size + rect.bottom - y;
                    rect.top = rect.bottom - size;
                } else if (str.compareTo("。") == 0 || str.compareTo("、") == 0) {
                    // 句読点系
                    // センタリング、ベースライン補正を実施
                    rect.left = size - rect.right;
                    // 縦方向
                    rect.top = 0 - rect.top;
                    // The vertical offset is the negated ink top; right and bottom then span one
                    // size-square cell from left and top.
                    rect.top += baselineOffset;
                    // 最終的な描画する矩形を設定
                    rect.right = rect.left + size;
                    rect.bottom = rect.top + size;
                }
                // 最後に矩形を設定する
                item.setValue(rect);
            }
        }

    }

    /**
     * Only stores the typeface; existing rectangles keep their measurements until layout() runs
     * again with a new size or force.
     */
    public final void setTypeface(Typeface _typeface) {
        // タイプフェイスを設定
        typeface = _typeface;
    }

}
