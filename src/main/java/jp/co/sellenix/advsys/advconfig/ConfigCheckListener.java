/*
 * Keeps a check row's on/off text and stored state in step with its checkbox: checked writes "on"
 * and state 1, and unchecked writes "off" and state 0.
 */
package jp.co.sellenix.advsys.advconfig;

import android.widget.CompoundButton;
import android.widget.TextView;

final class ConfigCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ConfigAdapter adapter;
    private final TextView statusText;
    private final ConfigItem item;

    ConfigCheckListener(ConfigAdapter cadapter, TextView textView, ConfigItem configItem) {
        super();
        adapter = cadapter;
        statusText = textView;
        item = configItem;
    }

    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            statusText.setText("on");
        else
            statusText.setText("off");
        item.state = !isChecked ? 0 : 1;
    }
}
