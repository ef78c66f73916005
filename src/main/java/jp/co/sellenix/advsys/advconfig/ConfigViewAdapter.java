/*
 * Renders ConfigView's rows the way ConfigAdapter does for AdvConfig, choosing a layout by kind
 * and filling it from the ConfigRow. It differs in setting header and text colours explicitly,
 * showing sliders as a read-only ProgressBar, and adding no checkbox wiring for kind 2. Headers
 * report as disabled, and click handling lives in ConfigItemClickListener rather than in listeners
 * set here. It reads the owner's items list directly, so row edits show after
 * notifyDataSetChanged.
 */
package jp.co.sellenix.advsys.advconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import java.util.ArrayList;

import jp.co.sellenix.androidlib.R;

final class ConfigViewAdapter extends BaseAdapter {
    public boolean areAllItemsEnabled() {
        return false;
    }

    public boolean isEnabled(int position) {
        return ((ConfigRow) items.get(position)).kind != 0;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Kind is the view type and stays within 0–4 as getViewTypeCount requires, so a recycled view
     * always carries this kind's layout.
     */
    public int getItemViewType(int position) {
        return ((ConfigRow) items.get(position)).kind;
    }

    public int getViewTypeCount() {
        return 5;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ConfigRow item = (ConfigRow) items.get(position);
        View view = convertView;
        if (view == null) {
            // Uses the owning view's activity, which ConfigView's constructor sets before creating
            // this adapter.
            LayoutInflater vi = (LayoutInflater) owner.activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            switch (item.kind) {
                case 0: // header
                    view = vi.inflate(R.layout.config_header, null);
                    break;
                case 1: // BasicListItem
                    view = vi.inflate(R.layout.config_item, null);
                    break;
                case 2: // CheckListItem
                    view = vi.inflate(R.layout.config_check, null);
                    break;
                case 3: // options listitem
                    view = vi.inflate(R.layout.config_option, null);
                    break;
                case 4: // seekbar
                    view = vi.inflate(R.layout.config_seek, null);
                    break;
            }
        }
        if (item == null) return view;

        // 初期化
        switch (item.kind) {
            case 0: //header
                TextView tView = (TextView) view.findViewById(R.id.config_header);
                tView.setBackgroundColor(0xff000000);
                tView.setText(item.label);
                tView.setTextColor(0xffffffff);
                break;
            case 1:
            case 2:
            // Check rows (kind 2) share this branch, so they show the value text but no on/off
            // state.
            case 3: {
                TwoLineListItem tLine = (TwoLineListItem) view.findViewById(R.id.config_label);
                TextView tLabel1 = tLine.getText1();
                TextView tLabel2 = tLine.getText2();
                if (tLabel1 != null) {
                    tLabel1.setText(item.label);
                    tLabel1.setTextColor(0xff000000);
                }
                if (tLabel2 != null) {
                    tLabel2.setText(item.value);
                    tLabel2.setTextColor(0xff009ddd);
                }
                break;
            }
            case 4:
                TwoLineListItem tLine = (TwoLineListItem) view.findViewById(R.id.config_label);
                TextView tLabel1 = tLine.getText1();
                if (tLabel1 != null) {
                    tLabel1.setText(item.label);
                    tLabel1.setTextColor(0xff000000);
                }
                // The slider is a disabled ProgressBar with max 255 from ConfigView.getSeekMax, so
                // the default state of 50 fills about a fifth of it.
                ProgressBar progress = (ProgressBar) view.findViewById(R.id.config_seek);
                progress.setEnabled(false);
                progress.setMax(ConfigView.getSeekMax(position));
                progress.setProgress(item.state);
                break;
            default:
        }
        return view;
    }

    public ConfigViewAdapter(ConfigView v, ArrayList a) {
        super();
        owner = v;
        items = a;
    }

    private ArrayList items;
    final ConfigView owner;

}
