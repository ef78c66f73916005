/*
 * Picks the axis and end from which SlideEffect lays out and slides its strips.
 */
package jp.co.sellenix.androidlib.util;

public enum SlideEdge {
	
	
	ENDRIGTH,
	ENDLEFT,
	ENDTOP,
	ENDBOTTOM,
}
