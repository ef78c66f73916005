/*
 * Splits a width and height into at most 12 columns and 12 rows. Each column or row size is a
 * power of two no larger than maxSize, so a large image can be covered by several texture tiles.
 * setSize computes the column widths, the row heights and their running offsets. getCells then
 * maps a rectangle onto those tiles and returns one TileCell per tile it touches. Each cell
 * carries its bounds relative to the rectangle's origin and its texture coordinates inside the
 * tile.
 */
package jp.co.sellenix.androidlib.graphics;

public final class TileGrid {
	private static final int MAX_COLUMN_COUNT = 12;
	private static final int MAX_ROW_COUNT = 12;
	/** 最大サイズ */
	private int maxSize;
	/** 設定されたサイズ */
	private int width, height;
	/** 列の数 */
	private int columnCount;
	/** 列の幅 */
	private int[] columnWidths;
	/** 列のオフセット */
	private int[] columnOffsets;
	/** 行の数 */
	private int rowCount;
	/** 行の高さ */
	private int[] rowHeights;
	/** 行のオフセット */
	private int[] rowOffsets;
	
	public TileGrid() {
		// Offset arrays hold one more entry than the size arrays: entry i is where column or row i
		// starts, and the last used entry is the total.
		columnOffsets = new int[MAX_COLUMN_COUNT+1];
		rowOffsets = new int[MAX_ROW_COUNT+1];
		columnWidths = new int[MAX_COLUMN_COUNT];
		rowHeights = new int[MAX_ROW_COUNT];
		clearState();
		resetToDefault();
	}
	
	/**
	 * 状態をクリアする。
	 */
	private void clearState() {
		maxSize = 512;
		width = height = 0;
		columnCount = rowCount = 0;
		for( int i = 0; i < columnOffsets.length; i++)
			columnOffsets[i] = rowOffsets[i] = 0;
		for( int i = 0; i < columnWidths.length; i++)
			columnWidths[i] = rowHeights[i] = 0;
	}
	
	/**
	 * 状態をリセットし、デフォルト値にセットする。
	 */
	public final void resetToDefault() {
		setMaxSize(512);
	}
	
	/** 最大サイズをセットする。 */
	public final void setMaxSize(final int maxSize) {
		// Rounds up to a power of two and clears any size already set: 600 becomes 1024, 512 stays
		// 512, and 1 or less gives 1.
		clearState();
		int s = 1;
		while( s < maxSize) {
			s <<= 1;
		}
		this.maxSize = s;
	}
	
	/** 指定されたサイズを分割して設定する。 */
	public final boolean setSize(final int width, final int height) {
		// The long cast keeps maxSize * 12 from overflowing int.
		if( width > (long)maxSize * MAX_COLUMN_COUNT || height > (long)maxSize * MAX_ROW_COUNT) {
			return false;
		}
		// Clears the previous state, so a false return after this point leaves the size and counts
		// at zero.
		setMaxSize(maxSize);
		int w = width;
		int columnCount = 0;
		// Each column is the smallest power of two covering what remains, capped at maxSize: width
		// 1000 with maxSize 512 gives 512, then 512 for the remaining 488, while width 300 gives
		// one column of 512.
		while( w > 0 && columnCount < MAX_COLUMN_COUNT) {
			int s = 1;
			while( s < w && s < maxSize) {
				s <<= 1;
			}
			columnWidths[columnCount++] = s;
			if( w >= s) w -= s; else w = 0;
			if( w <= 0) break;
		}
		if( w > 0) {
			return false;
		}
		int h = height;
		int rowCount = 0;
		while( h > 0 && rowCount < MAX_ROW_COUNT) {
			int s = 1;
			while( s < h && s < maxSize) {
				s <<= 1;
			}
			rowHeights[rowCount++] = s;
			if( h >= s) h -= s; else h = 0;
			if( h <= 0) break;
		}
		if( h > 0) {
			return false;
		}
		// With columns of 512 and 512 the offsets become 0, 512, 1024.
		int offset = 0;
		for( int i = 0; i < columnCount; i++) {
			columnOffsets[i+1] = offset + columnWidths[i];
			offset += columnWidths[i];
		}
		offset = 0;
		for( int i = 0; i < rowCount; i++) {
			rowOffsets[i+1] = offset + rowHeights[i];
			offset += rowHeights[i];
		}

		this.width = width;
		this.height = height;
		this.columnCount = columnCount;
		this.rowCount = rowCount;
		return true;
	}
	
	/**
	 * 矩形指定領域に対するCelllリストを返す。
	 * @return 作成したCellのリスト
	 */
	public final TileCell[] getCells(final int x, final int y, final int dw, final int dh) {
		// The rectangle is clamped so its start is not negative and its end is not past the set
		// width and height.
		int x0 = x, y0 = y;
		if( x0 < 0) x0 = 0;
		if( y0 < 0) y0 = 0;
		int x1 = x0+dw, y1 = y0+dh;
		if( x1 > width) x1 = width;
		if( y1 > height) y1 = height;

		// 始点を含む最初の列、終点を含む最初の列を探す
		int startColumn = 0;
		int offset = 0;
		// The start uses a half-open test and the end a closed one, so an end lying on a tile
		// boundary stays in the left tile and adds no empty cell; with columns 512 and 512, x1 =
		// 512 gives endColumn 0.
		while( startColumn < columnCount && (x0 < offset || x0 >= offset + columnWidths[startColumn])) {
			offset += columnWidths[startColumn++];
		}
		int endColumn = 0;
		offset = 0;
		while( endColumn < columnCount && (x1 < offset || x1 > offset + columnWidths[endColumn])) {
			offset += columnWidths[endColumn++];
		}
		int startRow = 0;
		offset = 0;
		while( startRow < rowCount && (y0 < offset || y0 >= offset + rowHeights[startRow])) {
			offset += rowHeights[startRow++];
		}
		int endRow = 0;
		offset = 0;
		while( endRow < rowCount && (y1 < offset || y1 > offset + rowHeights[endRow])) {
			offset += rowHeights[endRow++];
		}
		
		final int[] xs = new int[MAX_COLUMN_COUNT+1];
		final int[] ys = new int[MAX_ROW_COUNT+1];
		int index = 0;
		// xs lists the cut points: the clamped start, each inner tile boundary, then the clamped
		// end.
		xs[index++] = x0;
		for( int i = startColumn+1; i <= endColumn; i++) {
			xs[index++] = columnOffsets[i];
		}
		xs[index++] = x1;
		index = 0;
		ys[index++] = y0;
		for( int i = startRow+1; i <= endRow; i++) {
			ys[index++] = rowOffsets[i];
		}
		ys[index++] = y1;

		int cellCount = (endRow - startRow + 1) * (endColumn - startColumn + 1);
		TileCell[] cells = new TileCell[cellCount];
		for( int i = 0; i < cellCount; i++) {
			cells[i] = new TileCell( this);
		}
		index = 0;
		for( int ry = 0; ry < (endRow - startRow + 1); ry++) {
			for( int rx = 0; rx < (endColumn - startColumn + 1); rx++) {
				TileCell cell = cells[index++];
				cell.column = startColumn + rx;
				cell.row = startRow + ry;
				{
					ColorRGBA rect = cell.rect;
					float[] uv = cell.uv;
					// rect's channels carry left, top, right and bottom relative to (x0, y0), and
					// uv gives the same edges as fractions of the tile; with columns 512 and 512
					// and x from 100 to 600, column 0 spans 0 to 412 with u from 0.1953125 to 1,
					// and column 1 spans 412 to 500 with u from 0 to 0.171875.
					rect.red   = xs[ rx  ] - xs[0];
					rect.green = ys[ ry  ] - ys[0];
					uv[0] = (float)(xs[ rx  ] - columnOffsets[cell.column]) / columnWidths[cell.column]; 
					uv[1] = (float)(ys[ ry  ] - rowOffsets[cell.row]) / rowHeights[cell.row];
					rect.blue  = xs[ rx+1] - xs[0];
					rect.alpha = ys[ ry+1] - ys[0];
					uv[2] = (float)(xs[ rx+1] - columnOffsets[cell.column]) / columnWidths[cell.column];
					uv[3] = (float)(ys[ ry+1] - rowOffsets[cell.row]) / rowHeights[cell.row];
				}
			}
		}
		return cells;
	}
	
	public final int getColumnCount() {
		return columnCount;
	}
	public final int getColumnOffset( final int index) {
		// Out-of-range indexes give 0 instead of throwing.
		return (index < 0 || index >= columnOffsets.length) ? 0 : columnOffsets[index];
	}
	public final int getRowCount() {
		return rowCount;
	}
	public final int getRowOffset( final int index) {
		return (index < 0 || index >= rowOffsets.length) ? 0 : rowOffsets[index];
	}
	public final int getColumnWidth( final int index) {
		return (index < 0 || index >= columnWidths.length) ? 0 : columnWidths[index];
	}
	public final int getRowHeight( final int index) {
		return (index < 0 || index >= columnWidths.length) ? 0 : rowHeights[index];
	}
}
