/*
 * Fetches the user's point balance. execute appends the command and token to the base URL, and
 * onResult parses the number after "result=" into points and sets the manager to ACTIVATED. Every
 * other outcome reaches the shared tail, which sets SETUP_FAILED with the response in message2.
 */
package jp.co.sellenix.androidlib.billing;

final class PointsRequest extends ApiRequest {

	protected PointsRequest() {
		super(null);
	}

	int points;
	BillingManager manager;
	
	@Override
	protected final void onResult(final int code, final String stat,
			final String value) {
		if (code == 0) {
			final String log = "ユーザーの保有ポイントの取得リクエスト自体に失敗した["+value+"]";
			BillingManager.traceError();
		}else if (stat.compareTo("OK") == 0) {

			// 保有ポイントをparseする.
			final String key = "result=";
			int startpos = value.indexOf(key);
			if (startpos != -1) {
				// The number is read from index key.length() up to the next newline, so
				// "result=120\n" sets points to 120; a non-numeric value keeps the old points.
				int endpos = value.indexOf("\n", key.length());
				if(endpos != -1){
					String value2 = value.substring(key.length(), endpos);
					try {
						points = Integer.parseInt(value2);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						final String errorLog = "フォーマットがおかしいよ ["+value2+"]";
						BillingManager.traceError();
					}
					final String log = "所有Point["+value2+"]";
					BillingManager.traceInfo();
					manager.state = BillingManager.ACTIVATED;
					// Returning skips the failure tail. A response with "result=" but no newline
					// falls through to it.
					return;
				}
			} else {
				final String log = "レスポンスが予期せぬフォーマットです。保有ポイント取得に失敗した。["+value+"]";
				BillingManager.traceError();
			}
		} else {
			final String log = "ユーザーの保有ポイント取得に失敗した。["+value+"]";
			BillingManager.traceError();
		}
		
		manager.message2 = "保有ポイントの取得に失敗しました\nError: "+value;
		manager.infoMessage = "";
		manager.state = BillingManager.SETUP_FAILED;
	}

	@Override
	public final void execute(String username) {
		String url2 = new String(this.url);
		url2 += "?cmd=p&token=" + username;
		super.execute(url2);
	}

}
