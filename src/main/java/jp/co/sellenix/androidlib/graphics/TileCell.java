/*
 * One piece of a TileGrid region: column, row, bounds in rect's channels, texture coordinates in
 * uv.
 */
package jp.co.sellenix.androidlib.graphics;

public final class TileCell {
	final TileGrid grid;
	public int column, row;
	public ColorRGBA rect;
	float[] uv;
	public TileCell( final TileGrid grid) {
		this.grid = grid;
		column = row = 0;
		rect = new ColorRGBA();
		uv = new float[4];
	}
}
