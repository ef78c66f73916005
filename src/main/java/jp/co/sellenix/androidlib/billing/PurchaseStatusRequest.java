/*
 * Restores purchase records from the server. execute sends every manager.itemIds entry with the
 * token, and onResult reads one comma-terminated amount per ID after "result=". Each amount
 * becomes a ResultRecord stamped with the current time, which is merged through putItem and then
 * saved with stop. A failed response leaves the manager unchanged, and BillingManager.poll sets
 * the state from isFailed.
 */
package jp.co.sellenix.androidlib.billing;

import java.util.Date;

final class PurchaseStatusRequest extends ApiRequest {

	final BillingManager manager;
	
	public PurchaseStatusRequest(BillingManager base, String apiUrl) {
		super(apiUrl);
		this.manager = base;
	}

	@Override
	protected final void onResult(final int code, final String stat,
			final String value) {
		if (code == 0 || value == null) {
			final String log = "購入状態の取得リクエスト自体に失敗した["+value+"]";
			BillingManager.traceError();
		}else if (stat.compareTo("OK") == 0) {

			// 購入状態をparseする.
			final String key = "result=";
			// Example: itemIds {"10","11"} with "result=1,-1," give record 10 as OK and record 11
			// as NG; reading starts at index key.length().
			int startpos = value.indexOf(key);
			if (startpos != -1) {
				final int max = manager.itemIds.length;
				int p = key.length();
				for(int c = 0; c < max; c++){
					final int startpos2 = value.indexOf(",", p);
					// An ID without a following comma gets no record; a parse failure gives a
					// record with cid -1 and NG.
					if(startpos2 != -1){
						String result = value.substring(p,startpos2);
						p = startpos2+1;
						int cid,amount;
						try {
							cid = Integer.parseInt(manager.itemIds[c]);
							amount = Integer.parseInt(result);
						} catch (NumberFormatException e) {
							e.printStackTrace();
							final String log = "変換失敗 "+e.getMessage();
							BillingManager.traceError();
							amount = -1;
							cid = -1;
						}
						
						// 復元。
						ResultRecord record = new ResultRecord(cid, new Date().getTime(), (amount>=0)?PurchaseResult.OK:PurchaseResult.NG);
						manager.putItem(record);
					}
				}
				
				// 保存
				manager.stop();
				return;
			}
		} else {
			final String log = "購入状態の取得に失敗した["+value+"]";
			BillingManager.traceError();
		}
		
	}

	@Override
	public final void execute(String username) {
		String url2 = new String(this.url);
		// Example: itemIds {"10","11","12"} produce "cid=10,11,12"; a single ID leaves a trailing
		// comma, as in "cid=10,".
		url2 += "?cmd=iv&cid=" + manager.itemIds[0] + ",";
		final int max = manager.itemIds.length;
		for(int i=1;i<max;i++){
			url2 += manager.itemIds[i];
			if(i != max-1) url2 +=",";
		}
		url2 += "&token=" + username;
		super.execute(url2);
	}

}
