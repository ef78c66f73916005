/*
 * A package-private class with only an empty constructor and no state.
 */
package jp.co.sellenix.androidlib.graphics;

final class GLPlaceholder {
    GLPlaceholder() {
    }
}
