/*
 * Selects which value store and offset EventScene flag accessors use.
 */
package jp.co.sellenix.advsys.event;

public enum FlagType {
	FLAG_F,
	FLAG_G,
	FLAG_A,
	FLAG_Z;
}
