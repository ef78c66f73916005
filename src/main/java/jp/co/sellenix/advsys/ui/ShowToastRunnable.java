/*
 * Runnable that shows the toastMessage text as a long toast on AppState.activity; unlike the
 * dialog runnables, it leaves waitingForUi and UI state untouched.
 */
package jp.co.sellenix.advsys.ui;

import android.widget.Toast;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.ResourceIds;

final class ShowToastRunnable implements Runnable {
	ShowToastRunnable(final AdvSysTask owner) {
		super();
		
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		// トーストを表示する。
		Toast.makeText(AppState.activity,
				AppState.appContext.getText(ResourceIds.toastMessage),
				Toast.LENGTH_LONG).show();
	}
	
	final AdvSysTask owner;
}
