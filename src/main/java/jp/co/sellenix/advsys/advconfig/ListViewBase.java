/*
 * ListActivity base for AdvConfig; mode holds 0x4, the same value AdvConfig checks as the request
 * code in onActivityResult.
 */
package jp.co.sellenix.advsys.advconfig;

import android.app.ListActivity;

public class ListViewBase extends ListActivity {
	public int mode = 0x4;
}
