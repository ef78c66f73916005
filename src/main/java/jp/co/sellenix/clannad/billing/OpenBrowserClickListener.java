/*
 * Answers a web-button click by asking whether to open the browser. The question appears in a
 * dialog that the back key or an outside touch cannot cancel.
 */
package jp.co.sellenix.clannad.billing;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.View;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.clannad.R;

final class OpenBrowserClickListener implements View.OnClickListener {
	final ItemButtonsRunnable owner;

	OpenBrowserClickListener(ItemButtonsRunnable runnable) {
		super();
		this.owner = runnable;
	}

	@Override
	public final void onClick(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(AppState.activity);
		Resources resrc = AppState.appContext.getResources();
		// Any earlier dialog held in the shared pointsDialog field is closed first, so the field
		// then refers to the new dialog.
		if (BillingFlow.pointsDialog != null) {
			BillingFlow.pointsDialog.dismiss();
		}
		BillingFlow.pointsDialog = builder.setMessage(resrc.getText(R.string.check_openbrowser)).
				setCancelable(false).setPositiveButton("はい", new OpenBrowserConfirmListener(this)).
				setNegativeButton("いいえ", new OpenBrowserCancelListener(this)).create();
		// The dismiss listener clears pointsDialog once the dialog closes, whichever button closed
		// it.
		BillingFlow.pointsDialog.setOnDismissListener(new OpenBrowserDismissListener(this));
		BillingFlow.pointsDialog.show();
	}
}
