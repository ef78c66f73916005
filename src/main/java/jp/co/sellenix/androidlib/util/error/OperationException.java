/*
 * Checked exception with an optional message and no added state.
 */
package jp.co.sellenix.androidlib.util.error;

public final class OperationException extends Exception {
    public OperationException() {
        super();
    }

    public OperationException(final String message) {
        super(message);
    }
}
