/*
 * A final class with no members, fields or behavior.
 */
package jp.co.sellenix.androidlib.license;

public final class EmptyHolder {
}
