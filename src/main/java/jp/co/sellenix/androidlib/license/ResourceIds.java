/*
 * String resource IDs for the progress spinner, the error message that ServerCallback sets, and a
 * default message.
 */
package jp.co.sellenix.androidlib.license;

import jp.co.sellenix.androidlib.R;

public final class ResourceIds {
	public static final int progressMessageId = R.string.prot_msg_wait;
	public static final int errorMessageId =    R.string.prot_msg_error;
	public static final int defaultMessageId =  R.string.prot_msg_default;
}
