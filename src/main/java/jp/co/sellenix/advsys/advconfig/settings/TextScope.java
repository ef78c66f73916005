/*
 * Display mode handed to the text settings page when it is built.
 */
package jp.co.sellenix.advsys.advconfig.settings;

public enum TextScope {
	ALL,
	TEXT,
}
