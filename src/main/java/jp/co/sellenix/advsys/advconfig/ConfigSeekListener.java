/*
 * Implements the seek-bar callbacks with empty bodies, so attaching it from ConfigAdapter leaves
 * row state untouched; the adapter also disables those sliders.
 */
package jp.co.sellenix.advsys.advconfig;

import android.widget.SeekBar;

final class ConfigSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ConfigAdapter adapter;

    ConfigSeekListener(ConfigAdapter configAdapter) {
        super();
        adapter = configAdapter;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress,
                                        boolean fromUser) {
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
