/*
 * Handles clicks on ConfigView's list by row kind: check rows toggle in place, option rows open
 * the owner's FontListDialog, and slider rows open a SeekBarDialog with the row's current level.
 */
package jp.co.sellenix.advsys.advconfig;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import jp.co.sellenix.advsys.advconfig.dialog.SeekBarDialog;
import jp.co.sellenix.androidlib.R;

public final class ConfigItemClickListener implements AdapterView.OnItemClickListener {
    public ConfigItemClickListener(ConfigView v) {
        super();
        owner = v;
    }

    public final void onItemClick(AdapterView parent, View view, int position,
                                  long id) {
        // Clicks are ignored while the view is hidden, the state it starts in from ConfigView's
        // constructor.
        if (owner.self.getVisibility() == View.INVISIBLE) return;
        ConfigRow n = (ConfigRow) owner.items.get(position);
        if (n.kind == 2) //check
        {
            CheckBox c = (CheckBox) view.findViewById(R.id.config_check);
            TwoLineListItem tl = (TwoLineListItem) view.findViewById(R.id.config_label);
            TextView t1 = tl.getText2();
            n.state = n.state != 0 ? 0 : 1;
            c.setChecked(n.state != 0);
            if (c.isChecked())
                t1.setText("on");
            else
                t1.setText("off");
        } else if (n.kind == 3) //select
        {
            TwoLineListItem tl = (TwoLineListItem) view.findViewById(R.id.config_label);
            TextView t1 = tl.getText2();
            // Choices are looked up by label, not position, because ConfigView rows drift from
            // itemNames after the volume section: the row at position 11 is "早送り・巻き戻し", index 12,
            // giving {"標準", "反転"}. Only position 4, the font row, gets the archive list and the
            // font directory.
            if (position == 4)
                owner.fontPicker.show(position, n.label, n.value, ConfigView.optionValues[ConfigView.indexOfName(n.label)], ConfigView.fontZips, owner.fontDir);
            else
                owner.fontPicker.show(position, n.label, n.value, ConfigView.optionValues[ConfigView.indexOfName(n.label)], null, null);
        } else if (n.kind == 4) //seekbar
        {
            TwoLineListItem tl = (TwoLineListItem) view.findViewById(R.id.config_label);
            TextView t1 = tl.getText2();
            // ConfigView.getSeekMax gives 255 for every position.
            new SeekBarDialog(owner.self, n.label, ConfigView.getSeekMax(position), n.state);
        }
    }

    final ConfigView owner;
}
