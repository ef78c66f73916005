/*
 * ListView that keeps its creating Activity for getActivity and receives setting choices through
 * onItemSelected, which does nothing unless a subclass overrides it.
 */
package jp.co.sellenix.advsys.advconfig;

import android.app.Activity;
import android.widget.ListView;

/**
 * 設定画面用リストビュー
 * 
 */
public class ConfigListView extends ListView {

    /** デフォルトの項目数 */
    public int columnCount = 4;

    protected Activity activity;

    public ConfigListView(final Activity activity) {
        super(activity);

        this.activity = activity;
    }

    public void onItemSelected(final String settingName, final int position) {

    }

    final public Activity getActivity() {
        return activity;
    }
}
