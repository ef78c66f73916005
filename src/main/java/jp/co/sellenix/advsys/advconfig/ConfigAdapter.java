/*
 * Supplies AdvConfig's list with one view per ConfigItem, choosing one of five layouts by the
 * row's kind (0 header, 1 basic, 2 checkbox, 3 option, 4 slider). getItemViewType returns that
 * kind, so a recycled view always comes from a row of the same kind. getView then fills the
 * labels, value text, checkbox state or slider progress from the item. The adapter reads the same
 * Vector that AdvConfig edits, so changes appear after notifyDataSetChanged.
 */
package jp.co.sellenix.advsys.advconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import java.util.Vector;

import jp.co.sellenix.androidlib.R;

final class ConfigAdapter extends BaseAdapter {
    final AdvConfig owner;
    private Vector items;

    public ConfigAdapter(AdvConfig advConfig, Vector vector) {
        super();
        owner = advConfig;
        items = vector;
    }

    /**
     * Tells the list that some rows, the headers, are disabled, so isEnabled is consulted for each
     * row.
     */
    public final boolean areAllItemsEnabled() {
        return false;
    }

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int position) {
        return items.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    /**
     * Kind doubles as the view type, so it must stay within 0 to getViewTypeCount() - 1, which is
     * why that count is 5.
     */
    public final int getItemViewType(int position) {
        return ((ConfigItem) items.get(position)).kind;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        ConfigItem item = (ConfigItem) items.get(position);
        View view = convertView;
        // Inflates only when there is no recycled view; a recycled view already has this kind's
        // layout because view types follow kind.
        if (view == null) {
            LayoutInflater in =
                    (LayoutInflater) owner
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch (item.kind) {
                case 0:
                    view = in.inflate(R.layout.config_header, null); // h
                    break;
                case 1:
                    view = in.inflate(R.layout.config_item, null); // BasicListItem
                    break;
                case 2:
                    view =
                            in.inflate(R.layout.config_check, null); // CheckListItem
                    break;
                case 3:
                    view = in.inflate(
                            R.layout.config_option, null); // options listitem
                    break;
                case 4:
                    view = in.inflate(
                            R.layout.config_seek, null); // seekbar
                    break;
            }
        }
        if (item == null)
            return view;
        switch (item.kind) {
            case 0:
                TextView tv = (TextView) view.findViewById(R.id.config_header);
                if (tv != null)
                    tv.setText(item.label);
                break;
            case 1:
            case 2:
            case 3:
                TwoLineListItem tvLabels = (TwoLineListItem) view.findViewById(R.id.config_label);
                TextView tvLabel1 = tvLabels.getText1();
                TextView tvLabel2 = tvLabels.getText2();
                if (tvLabel1 != null)
                    tvLabel1.setText(item.label);
                if (tvLabel2 != null)
                    tvLabel2.setText(item.value);
                // Basic and option rows stop after the two text lines; check rows go on to set up
                // their checkbox.
                if (item.kind != 2)
                    break;
                CheckBox ci = (CheckBox) view.findViewById(R.id.config_check);
                // The new listener is attached before setChecked, so a recycled checkbox no longer
                // writes into the row it showed before; setChecked may then fire this listener,
                // which writes the same state back.
                ci.setOnCheckedChangeListener(new ConfigCheckListener(this, tvLabel2,
                        item));
                ci.setChecked(item.state != 0);
                if (ci.isChecked())
                    tvLabel2.setText("on");
                else
                    tvLabel2.setText("off");
                break;
            case 4:
                tvLabels = (TwoLineListItem) view.findViewById(R.id.config_label);
                tvLabel1 = tvLabels.getText1();
                if (tvLabel1 != null)
                    tvLabel1.setText(item.label);
                SeekBar seek = (SeekBar) view.findViewById(R.id.config_seek);
                // The slider is shown read-only; its max is 255 for the volume rows at positions
                // 6–9, and its progress is the row's state, 50 by default.
                seek.setEnabled(false);
                seek.setMax(AdvConfig.getSeekMax(position));
                seek.setProgress(item.state);
                seek.setOnSeekBarChangeListener(new ConfigSeekListener(this));
                break;
        }
        return view;
    }

    /**
     * One type for each kind value from 0 to 4.
     */
    public final int getViewTypeCount() {
        return 5;
    }

    public final boolean isEnabled(int position) {
        return ((ConfigItem) items.get(position)).kind != 0;
    }
}
