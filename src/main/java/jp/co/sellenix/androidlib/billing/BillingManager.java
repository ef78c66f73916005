/*
 * Drives a billing state machine. startBilling loads stored purchase records into itemList and
 * sets INITIALIZING. Repeated poll calls then run loadPurchaseState, which gives ACTIVATED from a
 * saved preference flag or otherwise ACTIVATING; while ACTIVATING, poll runs a
 * PurchaseStatusRequest that refills itemList, saves it and sets that flag. lookupCode, consume,
 * isItemValid, getItemDetails and getExtra either read itemList and the itemEntries cache or issue
 * the request objects, which write state and message2 back into this manager. Failures set ERROR
 * or SETUP_FAILED with user text in message2, and poll copies that text into message when message
 * is empty.
 */
package jp.co.sellenix.androidlib.billing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

import jp.co.sellenix.androidlib.license.LicenseChecker2;

/**
 * 課金を担当するBilling Managerに置き換わるバージョン.
 */
public final class BillingManager extends BillingProvider {

	@Override
	public final int getVersion(){
		return 2;
	}
	
	/**
	 * States held in the inherited state field. HOLD is the lowest value, so poll treats any
	 * larger value as started, and handleIntent relies on AUTHORIZING and SETUP_FAILED being the
	 * only states at or above AUTHORIZING.
	 */
	static final int HOLD = 20480;
	static final int INITIALIZING = 20496;
	static final int ACTIVATING = 20512;
	static final int ERROR = 20528;
	static final int ACTIVATED = 20560;
	static final int AUTHORIZING = 20576;
	static final int SETUP_FAILED = 20608;

	// 購入状態の問い合わせ結果
	private static final int RESULT_OK = 285217352;
	private static final int RESULT_USER_CANCELED = 285217896;
	private static final int RESULT_UNKNOWN = 285217313;
	private static final int RESULT_ERROR = 285246024;

	/**
	 * Suffix of the preference key "billinfo_" + PROVIDER_KEY, whose boolean marks a finished
	 * activation: onStart clears it, poll sets it and loadPurchaseState reads it.
	 */
	private static final String PROVIDER_KEY = "d_mottosp";

	public Context context2;
	/**
	 * Content IDs sent by PurchaseStatusRequest; the order of the comma-separated values in its
	 * response is matched against this order, and each ID must parse as an int.
	 */
	String[] itemIds;

	public PointsRequest pointsRequest;
	public ItemInfoRequest itemInfoRequest;
	public PurchaseRequest itemSaver;
	ResultRecord itemArray[];
	public ArrayList itemList;
	private int retryCount;
	/**
	 * Product details cached by isItemValid. Each entry goes into the first null slot, so
	 * findEntryIndex stops at the first null.
	 */
	private ItemInfo itemEntries[];
	private int versionCode;

	public static String lastUrl = "";
	public static String lastToken = "";

	// 表示用インフォメーションメッセージ.
	public String infoMessage;

	public String message2;

	protected BillingManager() {
		super(null);
	}

	/**
	 * ログ出力の呼び出し位置（リクエスト側がメッセージを組み立てる）. 出力はしない.
	 */
	static void traceError() {
	}

	static void traceInfo() {
	}

	/**
	 * 購入処理の開始・終了の呼び出し位置. 何もしない.
	 */
	static void beginOperation() {
	}

	static void endOperation() {
	}

	/**
	 * 渡されたコンテンツIDに対応するItemInfoのインデックスを返す. 無ければ-1.
	 */
	private int findEntryIndex(String productId) {
		if (itemEntries != null) {
			synchronized (this) {
				int size = itemEntries.length;
				for (int i = 0; i < size; ++i) {
					if (itemEntries[i] != null) {
						if (itemEntries[i].productId.compareTo(productId) == 0) {
							return i;
						}
					} else {
						break;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * 保存されたアイテムをItemListに読み込む.
	 */
	private synchronized void loadItems() {
		itemList.clear();
		if(BillingStorage.loadFile()){
			final int month = BillingStorage.getCount();
			// The buffer only grows. Example: storage reports 5 records and the buffer holds 3, so
			// a new 5-slot array of fresh records replaces it; a larger buffer is kept.
			if(month > itemArray.length){
				itemArray = new ResultRecord[month];
				for(int n = 0;n<itemArray.length;n++){
					itemArray[n]=new ResultRecord();
				}
			}
			checker.load(itemArray);
			itemList.clear();
			if(itemArray!=null){
				for(ResultRecord record: itemArray){
					if(record==null) continue;
					if(!record.isInvalid())
					itemList.add(record);
				}
			}
			
		}
	}

	/**
	 * Replaces the record with the same count, or else appends, so each count appears at most
	 * once; PurchaseStatusRequest relies on this to overwrite restored statuses.
	 */
	final synchronized void putItem(final ResultRecord record){
		final int size = itemList.size();
		for(int i=0;i<size;i++){
			final ResultRecord r = (ResultRecord) itemList.get(i);
			if(r.count==record.count){
				itemList.set(i, record);
				return;
			}
		}
		itemList.add(record);
	}
	
	@Override
	public final boolean handleIntent(final Intent intent) {
		// intentが有効
		if (intent != null) {
			// VIEWインテントか？
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				final String url = intent.getDataString();
				if (url != null && !"".equals(url)) {
					message2 = url;
					state = ACTIVATED;
					return true;
				}
			}
			// 認証待ち以降の状態はエラーとする
			if (AUTHORIZING <= state)
				state = SETUP_FAILED;
		}
		// Reached for null or unhandled intents. An unhandled intent received in AUTHORIZING or
		// SETUP_FAILED has already forced SETUP_FAILED.
		return false;
	}

	@Override
	protected final int lookupCode(final String id) {
		// Before billing has started (HOLD) or while activation is pending, no lookup is made.
		if (state == ACTIVATING || state == HOLD) {
			final String log = "初期化されていない状態で購入状態問い合わせが行われた[" + id + "]";
			return RESULT_ERROR;
		}

		// 購入リストから試行。見つからなかったらエラーとする.
		int l = itemList.size();
		// The id is parsed as an int and compared with each record's count. OK maps to RESULT_OK,
		// CANCELED to RESULT_USER_CANCELED and any status other than NG to RESULT_UNKNOWN; NG
		// keeps searching, and no match gives RESULT_ERROR.
		for (int i = 0; i < l; ++i) {
			ResultRecord e = (ResultRecord) itemList.get(i);
			if (e.count == Integer.parseInt(id)) {
				PurchaseResult res = e.getStatus();
				if (res == PurchaseResult.OK)
					return RESULT_OK;
				if (res == PurchaseResult.CANCELED)
					return RESULT_USER_CANCELED;
				if (res != PurchaseResult.NG)
					return RESULT_UNKNOWN;
			}
		}
		return RESULT_ERROR;
	}

	@Override
	public final void clearCache() {
		itemList.clear();
		BillingStorage.debugClear();
	}

	@Override
	public final boolean consume(String id) {
		if (state == AUTHORIZING)
			return false;
		int productCode = 0;
		boolean result = false;
		// When resolveCode gives RESULT_OK, true is returned without a purchase request; otherwise
		// the id must be numeric.
		if ((productCode = resolveCode(id)) == RESULT_OK) {
			result = true;
		} else {
			try {
				productCode = Integer.parseInt(id);
			} catch (NumberFormatException e) {
				final String log = "数値に変換できません[" + id + "]";
				return result;
			}

			if (LicenseChecker2.isNetworkAvailable(context2)) {
				final String caller = LicenseChecker2.getAuthId(context2);
				// True here only means the request was issued; its outcome is not checked.
				itemSaver.requestPurchase(caller, productCode);
				result = true;
			} else {
				state = SETUP_FAILED;
				message2 = "購入処理に失敗しました。\n購入にはインターネットへの接続が必要です。\nインターネットへ正常に接続できるかご確認のうえ、再度お試し下さい。";
				infoMessage = "";
				return false;
			}
		}
		return result;
	}

	@Override
	public final void onStart() {
		if (context2 != null) {
			final SharedPreferences sharedpref = context2.getSharedPreferences(
					context2.getPackageName(), Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = sharedpref.edit();
			// Clearing the flag on each start makes the next loadPurchaseState go to ACTIVATING,
			// so purchase status is checked with the server again.
			editor.putBoolean("billinfo_" + PROVIDER_KEY, false);
			editor.commit();
		}
	}

	@Override
	public final boolean isItemValid(String productId) {
		if (productId == null)
			return false;
		int productCode = 0;
		boolean result = false;
		if (findEntryIndex(productId) != -1) { // 持っている場合の処理
			state = ACTIVATED;
			return true;
		}
		// 持っていない場合
		try {
			productCode = Integer.parseInt(productId);
		} catch (NumberFormatException e) {
			final String log = "数値に変換できません[" + productId + "]";
			return result;
		}
		// 確認処理
		if (LicenseChecker2.isNetworkAvailable(context2)) { // ネットワークがある場合
			final String caller = LicenseChecker2.getAuthId(context2);
			itemInfoRequest.requestItem(caller, productCode);
			if (itemInfoRequest.isDone()) { // リクエスト完了済みであること
				if (!itemInfoRequest.isFailed()) { // 商品情報取得完了の場合
					// コンテンツ情報を格納.
					synchronized (this) {
						// Title and price go into the first free slot. If every slot is taken,
						// nothing is cached and the next call requests again.
						final int size = itemEntries.length;
						for (int i = 0; i < size; ++i) {
							if (itemEntries[i] == null) {
								itemEntries[i] = new ItemInfo(this);
								itemEntries[i].productId = productId;
								itemEntries[i].payload = itemInfoRequest
										.getTitle();
								itemEntries[i].status = itemInfoRequest
										.getPrice();
								break;
							}
						}
					}
					state = ACTIVATED;
					result = true;
				}
			}
		} else {
			state = SETUP_FAILED;
			message2 = "コンテンツ情報の確認に失敗しました。\nインターネットに正常に接続しているか確認してください。";
			infoMessage = "";
		}
		return result;
	}

	@Override
	public final ItemInfo getItemDetails(String productId) {
		if (itemInfoRequest != null && productId != null) {
			final int index = findEntryIndex(productId);
			if (index != -1) {
				return itemEntries[index];
			}
		}
		return null;
	}

	@Override
	public final synchronized void stop() {
		// 購入リストを保存する.
		if (itemList.size() != 0) {
			ResultRecord[] arg = new ResultRecord[0];
			arg = (ResultRecord[]) itemList.toArray(arg);
			final String log = "購入リストをセーブした　Save Num:" + arg.length;
			checker.save(arg);
		}

	}

	@Override
	public final boolean startBilling() {
		loadItems();
		try {
			PackageManager manager = context2.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context2.getPackageName(),
					PackageManager.GET_META_DATA);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			versionCode = -1;
		}
		// From INITIALIZING, poll calls loadPurchaseState once LicenseChecker2 reports
		// authorization.
		state = INITIALIZING;
		return true;
	}

	@Override
	public final void reset() {
		// startBilling and loadPurchaseState read context2, so it must be set again before billing
		// restarts; itemList is kept.
		context2 = null;
		state = HOLD;
		if (itemArray != null){
			for(int i=0;i<itemArray.length;i++){
				if(itemArray[i]!=null)
					itemArray[i].clear();
			}
		}
	}

	@Override
	public final synchronized void poll() {
		// Does nothing in HOLD or ERROR. INITIALIZING waits for authorization; ACTIVATING runs one
		// status request per poll.
		if (state > HOLD) {
			if (state == INITIALIZING) {
				if (LicenseChecker2.isAuthorized()) {
					loadPurchaseState();
				}
			} else if (state == ACTIVATING) {

				if (LicenseChecker2.isNetworkAvailable(context2)) { // ネットワークがある場合
					final String id = LicenseChecker2.getAuthId(context2);
					final PurchaseStatusRequest purchaseStatusRequest = new PurchaseStatusRequest(
							this, "http://billing.example/d/gameapi/apisp.php");
					purchaseStatusRequest.execute(id);
					// Only a finished request that did not fail reaches ACTIVATED; the list is
					// then saved and the flag set, so loadPurchaseState skips the server next
					// time.
					if (purchaseStatusRequest.isDone()) { // リクエスト完了済みであること
						if (!purchaseStatusRequest.isFailed()) { // 認証OKの場合
							state = ACTIVATED;
							// 購入リストを保存.
							stop();
							// 自動認証用フラグをセット.
							final SharedPreferences sharedpref = context2
									.getSharedPreferences(
											context2.getPackageName(),
											Context.MODE_PRIVATE);
							final SharedPreferences.Editor editor = sharedpref
									.edit();
							editor.putBoolean("billinfo_" + PROVIDER_KEY,
									true);
							editor.commit();
						} else {
							state = ERROR;
							message2 = "ユーザー情報の確認に失敗しました。\nインターネットへ正常に接続できるかご確認のうえ、再度お試し下さい。";
							infoMessage = "";
						}
					} else {
						// An unfinished request also counts as failure, so every path leaves
						// ACTIVATING within one poll.
						state = ERROR;
						message2 = "ユーザー情報の確認に失敗しました。\nインターネットへ正常に接続できるかご確認のうえ、再度お試し下さい。";
						infoMessage = "";
					}
				} else {
					// isNetworkAvailable fail
					state = ERROR;
					message2 = "ユーザー情報の確認ができません。\n確認にはインターネットへの接続が必要です。\nインターネットへ正常に接続できるかご確認のうえ、再度お試し下さい。";
					infoMessage = "";
				}

			}

			// エラーメッセージの統合.
			if (state == SETUP_FAILED && message.length() == 0)
				message = message2;
		}

	}

	@Override
	public final int getExtra() {
		// -1 means no point count: no network, or a request that is unfinished or failed.
		int ret = -1;
		if (LicenseChecker2.isNetworkAvailable(context2)) { // ネットワークがある場合
			final String caller = LicenseChecker2.getAuthId(context2);
			pointsRequest.execute(caller);
			if (pointsRequest.isDone()) {
				if (!pointsRequest.isFailed()) {
					state = ACTIVATED;
					ret = pointsRequest.points;
				}
			}
		} else {
			state = SETUP_FAILED;
			message2 = "所有ポイントの確認ができません。\nインターネットへ正常に接続できるかご確認のうえ、再度お試し下さい。";
			infoMessage = "";
		}
		return ret;
	}

	@Override
	public final void pause() {
		// message is set directly here, so poll's copy of message2 will not replace it.
		if (state == AUTHORIZING) {
			state = SETUP_FAILED;
			message = "認証処理に失敗しました";
		}
	}

	/**
	 * アクティベート済みかを確認し、状態を更新する
	 */
	public final void loadPurchaseState() {
		if (state == ACTIVATING)
			return;

		// Activate済み か?
		SharedPreferences sharedpref = context2.getSharedPreferences(
				context2.getPackageName(),
				android.content.Context.MODE_PRIVATE);
		// An unset flag means activation is needed: the state becomes ACTIVATING, or ERROR at once
		// without network, which poll then leaves alone.
		if (!sharedpref.getBoolean("billinfo_" + PROVIDER_KEY, false)) {
			state = ACTIVATING;
			retryCount = 0;
			// インターネットへの接続
			boolean netavailable = LicenseChecker2.isNetworkAvailable(context2);
			if (!netavailable) { // インターネットの接続が出来ない状態時
				state = ERROR;
			}
		} else {
			// already activated;
			state = ACTIVATED;
		}
	}

}
