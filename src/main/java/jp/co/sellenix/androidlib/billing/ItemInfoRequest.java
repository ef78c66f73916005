/*
 * Fetches one product's title and price. requestItem appends the command, cid and token to the
 * base URL and runs the inherited request, and onResult parses the "price=" and "title=" lines of
 * the response. The parsed values are read through getTitle and getPrice, while every outcome is
 * written into the owning manager's state, message2 and infoMessage.
 */
package jp.co.sellenix.androidlib.billing;

/**
 * アイテム情報要求クラス.
 * 
 * コンテンツIDを指定してアイテムの詳細情報を取得する.
 */
final class ItemInfoRequest extends ApiRequest {

	/**
	 * アイテムのタイトルを取得.
	 */
	public final String getTitle() {
		return title;
	}

	protected ItemInfoRequest() {
		super(null);
	}

	private String title;
	private int price;
	BillingManager manager;

	/**
	 * 問い合わせ結果を処理する.
	 */
	@Override
	protected final void onResult(final int code, final String stat,
			final String value) {
		// A code of 0 means the request itself failed; the manager moves to SETUP_FAILED.
		if (code == 0) {
			final String log = "コンテンツ情報の取得リクエストに失敗した。[" + this.cid + "]";
			BillingManager.traceError();
			manager.message2 = "コンテンツ情報の取得に失敗しました。";
			manager.infoMessage = "";
			manager.state = BillingManager.SETUP_FAILED;
			return;
		} else {
			if (stat.compareTo("OK") == 0) {

				// 価格をparseする.
				final String pricekey = "price=";
				// Example: for "price=300\ntitle=Sword\n" the text between "price=" and the next
				// newline gives 300, and the title becomes Sword. A non-numeric price stores -1,
				// and a missing key keeps the previous value.
				int pricestartpos = value.indexOf(pricekey);
				int priceendpos = value.indexOf("\n", pricestartpos);
				String pricevalue = null;
				if (pricestartpos != -1) {
					pricestartpos += pricekey.length();
					pricevalue = value.substring(pricestartpos, priceendpos);
					try {
						price = Integer.parseInt(pricevalue);
					} catch (NumberFormatException e) {
						price = -1;
						final String log = "フォーマットがおかしいです。[" + pricevalue + "]";
						BillingManager.traceError();
					}
				}

				// 名前をparseする.
				final String titlekey = "title=";
				int startpos = value.indexOf(titlekey);
				int endpos = value.indexOf("\n", startpos);
				if (startpos != -1) {
					startpos += titlekey.length();
					title = value.substring(startpos, endpos);
				}
				final String log = "ItemTitle:" + title + " Price:" + price;
				BillingManager.traceInfo();
				manager.state = BillingManager.ACTIVATED;
			} else {
				final String log = "アイテム情報が取得できなかった。[" + this.cid + "]";
				BillingManager.traceError();
				manager.message2 = "コンテンツ情報の取得に失敗しました。\nError: " + value;
				manager.infoMessage = "";
				manager.state = BillingManager.SETUP_FAILED;
			}
		}
	}

	public final int getPrice() {
		return price;
	}

	/**
	 * This override only resets and marks the request failed; lookups go through requestItem,
	 * which calls the parent execute.
	 */
	@Override
	public final void execute(String username) {
		reset();
		failed = true;
	}

	public final void requestItem(final String username, final int cid) {
		this.cid = cid;
		String url2 = new String(this.url);
		url2 += "?cmd=c&cid=" + this.cid + "&token=" + username;
		super.execute(url2);
	}
}
