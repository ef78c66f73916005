/*
 * Turns billing callbacks into changes to BillContentsManager: the static state code and
 * contentsChecked flag, the manager's connected flag and errorMessage, and the stored restore
 * flag. initialize creates one per call and registers it with BillingDispatcher, which invokes
 * these methods directly or while replaying queued responses.
 */
package jp.co.sellenix.androidlib.billing.google;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

final class ManagerUiObserver extends UIObserver {

	final BillContentsManager manager;
	
	public ManagerUiObserver(BillContentsManager manager, Activity activity, Handler handler) {
		super(activity, handler);
		this.manager = manager;
	}

	@Override
	public final void onSetupFinished() {
		if(!BillContentsManager.contentsChecked) {
			BillContentsManager.contentsChecked = true;
		}
	}
	
	@Override
	public final void onResponseCode(ResponseCode responseCode) {
		// OK and user-cancel only set state. Every other code also sets contentsChecked and an
		// error message: index 0 for service-unavailable, 5 for item-unavailable, 9 for developer
		// error, and 3 for billing-unavailable and any other code.
		if (responseCode == ResponseCode.RESULT_OK) {
			BillContentsManager.state = 553681680;
			
		} else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
			BillContentsManager.state = 553681936;
			
		} else if (responseCode == ResponseCode.RESULT_SERVICE_UNAVAILABLE) {
			if (!BillContentsManager.contentsChecked) {
				BillContentsManager.contentsChecked = true;
			}
			BillContentsManager.state = 553682175;
			manager.setErrorMessage(0);
			
		} else if (responseCode == ResponseCode.RESULT_ITEM_UNAVAILABLE) {
			if (!BillContentsManager.contentsChecked) {
				BillContentsManager.contentsChecked = true;
			}
			BillContentsManager.state = 553682175;
			manager.setErrorMessage(5);
		} else if (responseCode == ResponseCode.RESULT_BILLING_UNAVAILABLE) {
			if (!BillContentsManager.contentsChecked) {
				BillContentsManager.contentsChecked = true;
			}
			BillContentsManager.state = 553682175;
			manager.setErrorMessage(3);
		} else if (responseCode == ResponseCode.RESULT_DEVELOPER_ERROR) {
			if (!BillContentsManager.contentsChecked) {
				BillContentsManager.contentsChecked = true;
			}
			// Clears the restore flag and returns state to its starting value, so the next
			// checkDbInitState requests a restore again.
			BillContentsManager.clearDbInitFlag(manager.context);
			
			BillContentsManager.state = 553681914;
			manager.setErrorMessage(9);
			
		} else {
			if (!BillContentsManager.contentsChecked) {
				BillContentsManager.contentsChecked = true;
			}
			// Any other code also clears the restore flag, but state stays at 553682175.
			BillContentsManager.clearDbInitFlag(manager.context);
			
			BillContentsManager.state = 553682175;
			manager.setErrorMessage(3);
		}
	}
	
	@Override
	public final void onBillingSupported(boolean supported) {
		// Support only sets connected; state is left as it is. Lack of support also sets message 1
		// and 553681918.
		if(supported){
			manager.connected = true;
		}else{
			manager.connected = false;
			manager.setErrorMessage(1);
			BillContentsManager.state = 553681918;
		}
	}
	
	@Override
	public final void onRestoreResponse(ResponseCode responseCode) {
		if(responseCode == ResponseCode.RESULT_OK){
			// Writes the key that clearDbInitFlag resets, so a later checkDbInitState skips the
			// restore and sets 553681916.
			SharedPreferences sp = manager.context.getSharedPreferences(manager.context.getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("contents_db_init", true);
			editor.commit();
			
			BillContentsManager.state = 553681916;
		}else{
			// Starts from the last message and replaces it with index 0 for service-unavailable.
			manager.setErrorMessage(BillContentsManager.lastErrorIndex);
			if(responseCode == ResponseCode.RESULT_SERVICE_UNAVAILABLE){
				manager.setErrorMessage(0);
			}
			BillContentsManager.state = 553681918;
		}
	}
}
