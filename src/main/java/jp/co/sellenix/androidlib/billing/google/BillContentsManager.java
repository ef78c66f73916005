/*
 * Holds the billing state shared by the whole process. A lazily created singleton owns the market
 * service wrapper and the UI observer, while static fields keep the purchase records, a numeric
 * state code, a contents-checked flag and the responses queued while no observer is registered.
 * initialize must run first: it resets records and state, installs a new observer with
 * BillingDispatcher, replaces the service wrapper and starts the billing-support check. Observer
 * callbacks then set connected, state and errorMessage, which gate checkDbInitState and
 * requestPurchase. A SharedPreferences flag under the package name records whether a restore has
 * succeeded.
 */
package jp.co.sellenix.androidlib.billing.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

import jp.co.sellenix.androidlib.billing.BillingProvider;
import jp.co.sellenix.androidlib.billing.PurchaseRecord;

public final class BillContentsManager {
	/**
	 * Created on the first getInstance call and never cleared here; while it is null,
	 * queueResponse and queuePurchaseResponse drop what they are given.
	 */
	private static BillContentsManager instance = null;
	
	public static BillingProvider listener = null;
	/**
	 * Raw list of PurchaseRecord objects; getPurchaseStatus answers from the first entry whose
	 * itemId matches.
	 */
	public static ArrayList purchaseItems = new ArrayList();
	
	/**
	 * getPublicKey returns this until initialize overwrites it with the caller's pk.
	 */
	private static String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjnf6qU+AyYxY/PO/Xws2CqiQnRWmQqWeVrUdXRs/NjQhu2STlzOEsEcHQe9QMtXR+SAtDWYgC9ICcmon3VEQMG9iSCtzq29fOeLJ/5V9/i74Lg5WYwqop8m/6aUHNa3Z7YVF/V8xr8nZYcXbUGtqvZ1op+E4hWKppVnFOho+///Rc17p3vgYymxn2iRfsTd7cHhWEjoZs54oyOB9dU4birN7ngGauAjGJXcOhZVFbp3rNwg27Qep4MR+N6MoFhcqJM/DQZaY1A9omAMEbtamL0YnZd6zRaV4Z+54cmedolTR+4XwSNU7oS2zZrCPx7lIkJS8If3RJq3mhVi89NVjiQIDAQAB";
	
	/**
	 * Set by ManagerUiObserver when setup finishes or when any response other than OK or
	 * user-cancel arrives.
	 */
	static boolean contentsChecked = false;
	/**
	 * Numeric state code. checkDbInitState sets 553681915 while a restore is being requested,
	 * 553681918 when it cannot start, and 553681916 when the stored flag is already set;
	 * initialize and a DEVELOPER_ERROR response return it to this starting value.
	 */
	public static int state = 553681914;
	/**
	 * Filled while BillingDispatcher has no observer; setObserver replays the entries in order and
	 * then clears the list.
	 */
	public static ArrayList pendingResponses = new ArrayList();
	static final String[] errorMessages = { 
		"接続エラーが発生しました。\nネットワークが接続されているか確認してください。", 
		"アプリ内課金がサポートされていません。\nアプリを続行できないため終了します。", 
		"購入をキャンセルしました。",
		"購入処理でエラーが発生しました。", 
		"購入処理が完了しました。", 
		"この商品を購入することはできません。", 
		"購入処理が払い戻しされました。",
		"購入処理がキャンセルされました。",
		"マーケット問い合わせが開発エラーです。",
		"購入情報を更新しました",
		"予期せぬエラーが発生しました",
	};
	/**
	 * Index of the final message, which onRestoreResponse uses as its default text for a failed
	 * restore.
	 */
	static final int lastErrorIndex = errorMessages.length - 1;
	
	private Handler handler = null;
	private UIObserver observer = null;
	private BillContentsService service = null;
	
	private boolean initialized = false;
	/**
	 * Written by the observer's onBillingSupported and read by the request methods, so it is
	 * volatile.
	 */
	public volatile boolean connected = false;
	public Activity activity = null;
	public Context context = null;
	/**
	 * Empty until setErrorMessage runs; requestPurchase empties it again before each attempt.
	 */
	public String errorMessage = new String();		/** 接続中エラーメッセージ */
	public boolean dbChecking = false;
	public AlertDialog alertDialog = null;
	
	private  BillContentsManager()
	{
	}
	
	public static BillContentsManager getInstance()
	{
		if (instance != null){
			return instance;
		}
		
		instance = new BillContentsManager();
		
		return instance;
	}
	
	/**
	 * Indexes past the end are clamped to the last entry: with 11 messages, index 20 becomes 10.
	 */
	void setErrorMessage(int index){
		if(index >= errorMessages.length){
			index = errorMessages.length - 1;
		}
		
		errorMessage = errorMessages[index];
	}
	
	/**
	 * type 0 marks a restore response and 1 a purchase response, the codes setObserver switches
	 * on.
	 */
	public static void queueResponse(int type, RequestCallback callback, ResponseCode responseCode)
	{
		if (instance != null) {
			pendingResponses.add(new PendingResponse(instance, type, callback, responseCode));
			logInfo("ResponseQuae [" + type + "] ResponseCode[" + responseCode + "]");
		}
	}
	
	/**
	 * Stored as a type 2 entry.
	 */
	public static void queuePurchaseResponse(PurchaseState purchaseState, String productId, String orderId, long purchaseTime, String developerPayload)
	{
		if (instance != null) {
			pendingResponses.add(new PendingResponse(instance, purchaseState, productId, orderId, purchaseTime, developerPayload));
			logInfo("ResponseQuae [" + productId + "] OrderId[" + orderId);
		}
	}
	
	final static String getPublicKey() {
		return publicKey;
	}
	
	/**
	 * commit writes synchronously. With the flag false, the next checkDbInitState starts a
	 * restore. A null context skips the write.
	 */
	static void clearDbInitFlag(Context context){
		if(context != null){
			SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("contents_db_init", false);
			editor.commit();
		}
	}

	private static void logInfo(String s) {
		if (s != null){
			Log.i(TAG, s);
		}
	}
	
	/**
	 * Before a purchase, moves the two codes left behind once a restore check has ended or been
	 * skipped to 553681664. Other codes are not touched.
	 */
	public static void resetStateIfNeeded(){
		if (state == 553681918
				|| state == 553681916) {
			state = 553681664;
		}
	}
	
	public static boolean isContentsChecked(){
		return contentsChecked;
	}
	
	public static void clearContentsChecked(){
		if(contentsChecked){
			contentsChecked = false;
		}
	}
	
	public static int getState(){
		return state;
	}
	
	public static void clearPurchaseItems(){
		purchaseItems.clear();
	}
	
	/**
	 * Returns the not-found code both when no record matches and when the manager is not
	 * initialized or not connected. sku must be non-null whenever a record exists, because
	 * compareTo is called with it.
	 */
	public final int getPurchaseStatus(String sku){
		if (initialized == false || connected == false) {
			Log.e(TAG, "初期化されていない状態で購入状態問い合わせが行われた["+ sku + "]");
			return 285246024;
		}
				
		int size = purchaseItems.size();
		
		for (int i = 0; i < size; i++) {
			PurchaseRecord item = (PurchaseRecord)purchaseItems.get(i);
			
			if (item.itemId.compareTo(sku) == 0) {
				if (item.state == PurchaseState.PURCHASED) {
					return 285217352;
				} else if (item.state == PurchaseState.REFUNDED) {
					return 285217896;
				} else {
					return 285217313;
				}
			}
		}
		
		return 285246024;
	}
	
	public final synchronized void resetDbInitFlag(Context context){
		clearDbInitFlag(context);
	}
		
	/**
	 * Replaces the record with the same itemId in place, otherwise appends one. PurchaseTask calls
	 * this while holding the BillingDispatcher.class lock.
	 */
	final synchronized void updatePurchaseItem(PurchaseRecord purchaseRecord){
		int size = purchaseItems.size();
		
		for (int i = 0; i < size; i++) {
			PurchaseRecord item = (PurchaseRecord)purchaseItems.get(i);
			
			if(item.itemId.compareTo(purchaseRecord.itemId) == 0){
				purchaseItems.set(i, purchaseRecord);
				return;
			}
		}
		
		purchaseItems.add(purchaseRecord);
	}
	
	/**
	 * 課金処理の初期化。
	 * 
	 * @param act 呼び出し元のActivity
	 * @param purchaseRecords 初期の購入アイテム
	 * @param pk 公開鍵
	 * @param listener 購入状態の通知先
	 * @return {boolean} 課金サポート確認のリクエストに成功したらtrueを返す。不正な引数などによる初期化失敗時にはfalseを返す。
	 */
	public final boolean initialize(Activity act, PurchaseRecord[] purchaseRecords, String pk, BillingProvider listener){
		// A null Activity returns false before any state is touched.
		if (act == null) {
			return false;
		}
		
		// The application context is kept for preferences and for the service; the Activity is
		// handed to the observer.
		context = act.getApplicationContext();
		activity = act;
		// new Handler() binds to the calling thread's Looper, so purchase updates posted later run
		// on that thread.
		handler = new Handler();
		BillContentsManager.listener = listener;
		purchaseItems.clear();
		
		if(purchaseRecords != null){
			int recordSize = purchaseRecords.length;
			
			for(int i = 0; i < recordSize; i++){
				// Null entries and those reporting isInvalid are dropped.
				if(purchaseRecords[i] != null && !purchaseRecords[i].isInvalid()){
					purchaseItems.add(purchaseRecords[i]);
				}
			}
		}
		
		state = 553681914;
		
		// The old observer is cleared first; setObserver below installs the new one and replays
		// any queued responses.
		if(observer != null){
			BillingDispatcher.clearObserver();
		}
		
		observer = new ManagerUiObserver(this, act, handler);
		
		publicKey = pk;
		
		// The previous wrapper is unbound so two connections are not left open.
		if(service != null){
			// 新しいコンテキストでサービスをもう一度設定しなおす場合。
			// Context.unbindService() を呼び出してからやる。
			service.unbindMarketService();
			service = null;
		}
		
		service = new BillContentsService();
		
		// Requests bind through this base context, so it must be attached before any request
		// starts.
		service.attachContext(context);
		// Registered before the support check, because notifyBillingSupported drops the result
		// when no observer is set.
		BillingDispatcher.setObserver(observer);
		
		// true only means the check request started. connected is set later by onBillingSupported.
		if(service.checkBillingSupported()){
			initialized = true;
			return true;
		}
		
		return false;
	}
	
	/**
	 * 商品の購入をリクエストする。リクエストに失敗した場合はエラーメッセージを設定する。
	 * @param sku
	 */
	public final void requestPurchase(String sku){
		// Ignored until onBillingSupported(true) has set connected.
		if (initialized == false || connected == false) {
			return;
		}
		
		// Purchases are refused while checkDbInitState's restore is in progress.
		if(BillContentsManager.getState() == 553681915){
			logInfo("購入リクエストはリストチェック中はできません SKU[" + sku + "]");
			return;
		}
		
		BillContentsManager.resetStateIfNeeded();
		errorMessage = "";
		// If the request cannot start, the message is set to index 0. Otherwise the outcome
		// arrives later through onResponseCode.
		if (!service.requestPurchase(sku)) {
			setErrorMessage(0);
		}
	}
	
	/**
	 * Responses that arrive while the observer is cleared are queued in pendingResponses and
	 * delivered when this runs.
	 */
	public final void registerObserver() {
		if (service != null && observer != null) {
			BillingDispatcher.setObserver(observer);
		}
	}
	
	public final void unregisterObserver() {
		if (service != null && observer != null) {
			BillingDispatcher.clearObserver();
		}
	}
	
	/**
	 * Leaves the observer, state, connected and initialized as they are; a later initialize
	 * rebuilds the service and observer.
	 */
	public final void dispose() {
		if(alertDialog != null){
			alertDialog.dismiss();
			alertDialog = null;
		}
		
		if(service != null){
			service.unbindMarketService();
			service = null;
		}
		
		if (purchaseItems != null) {
			purchaseItems.clear();
		}
		
		listener = null;
		activity = null;
	}
	/**
	 * PurchaseTask calls this after each purchase record is updated.
	 */
	public final synchronized void notifyListenerReady(){
		if(listener != null){
			listener.stop();
		}
	}
	
	public final synchronized void resetDbInitFlagSync(){
		clearDbInitFlag(context);
	}
	/**
	 * Does nothing unless connected or while a restore is already running. With no stored flag, it
	 * marks the restore as running and starts it, switching to 553681918 if the request cannot
	 * start; with the flag set, it moves straight to 553681916.
	 */
	public final void checkDbInitState(){
		if(connected){
			if(state == 553681915){
				return;
			}
			
			SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			boolean dbInit = sp.getBoolean("contents_db_init", false);
			
			if(dbInit == false){
				state = 553681915;
				if(!service.checkRestoreSupport()){
					state = 553681918;
				}
			}
			else{
				state = 553681916;
			}
		}
	}
	
	private static final String TAG = "BillContentsManager";
}
