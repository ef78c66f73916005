/*
 * View holder that SaveSlotAdapter stores as a row's tag so recycled rows skip findViewById.
 */
package jp.co.sellenix.advsys.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class SaveSlotHolder {
	LinearLayout container;
	TextView title;
	TextView subtitle;
	TextView date;
	ImageView thumbnail;
}
