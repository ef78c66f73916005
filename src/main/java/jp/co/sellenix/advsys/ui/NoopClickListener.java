/*
 * Click handler that does nothing itself, so the AlertDialog's automatic close after a button
 * click is the only effect.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class NoopClickListener implements DialogInterface.OnClickListener {
	NoopClickListener(final AdvActivity activity) {
		super();
		
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// 何もしない。ダイアログは自動的に閉じる。
	}
	
	final AdvActivity activity;
}
