/*
 * Button handler that only dismisses the dialog it is attached to, leaving activity and
 * application state untouched.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class CloseClickListener implements
		DialogInterface.OnClickListener {
	CloseClickListener(final AdvActivity activity) {
		super();
		
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// ダイアログを閉じる。
		dialog.dismiss();
	}
	
	final AdvActivity activity;
}
