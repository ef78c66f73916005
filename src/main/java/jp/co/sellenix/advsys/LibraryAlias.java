/*
 * Subclasses the library CrcCache unchanged, adding no members.
 */
package jp.co.sellenix.advsys;

public final class LibraryAlias extends jp.co.sellenix.androidlib.util.CrcCache {
}
