/*
 * Fade settings: x sets the opening step, y the closing step; 0 makes it instant.
 */
package jp.co.sellenix.advsys.message;

public class Position {
	final MessageWindow window;
	public int x;
	public int y;

	public Position(MessageWindow arg) {
		window = arg;
		x = 0;
		y = 0;
	}
}
