package jp.co.sellenix.androidlib.billing.google;

/**
 * Response codes of the market billing service. The order gives the codes the service sends
 * (0 to 6).
 */
public enum ResponseCode {
	RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
	RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

	/**
	 * A code out of range gives RESULT_ERROR.
	 */
	public static ResponseCode fromOrdinal(int code) {
		final ResponseCode[] values = values();
		return (code < 0 || code >= values.length ? RESULT_ERROR : values[code]);
	}
}
