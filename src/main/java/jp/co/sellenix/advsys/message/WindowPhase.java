/*
 * Phases a MessageWindow steps through: idle, opening fade, text, closing fade.
 */
package jp.co.sellenix.advsys.message;

enum WindowPhase {
	NONE, OPEN, TEXT, CLOSE
}
