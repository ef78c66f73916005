/*
 * Click handler whose onClick does nothing; an AlertDialog button that uses it still closes the
 * dialog by AlertDialog's default behaviour.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class IgnoreClickListener implements DialogInterface.OnClickListener {

	IgnoreClickListener(final AdvActivity activity) {
		super();
		
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// 何もしない。
	}
	
	final AdvActivity activity;
}
