/*
 * Runs a settings screen as a list activity: onCreate builds ten ConfigItem rows (two headers,
 * four option rows and four volume sliders), hands them to the shared ConfigAdapter, then
 * overwrites the defaults with any entries passed in the launching intent. Clicks on option rows
 * open a FontListDialog, whose owner list writes the chosen index back into the row by name. The
 * font row can also be updated through onActivityResult with a downloaded file name. When the
 * screen closes, finish packs every non-header row into FontConfigEntry objects and returns them
 * as the activity result; row positions line up with itemNames indexes, which several lookups rely
 * on.
 */
package jp.co.sellenix.advsys.advconfig;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import com.muzhiwan.embed.sdk.PopUtils;
import com.muzhiwan.embed.utils.SDKUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Vector;

import jp.co.sellenix.advsys.advconfig.dialog.FontListDialog;
import jp.co.sellenix.androidlib.R;

public class AdvConfig extends ListViewBase {
    /**
     * Row labels in the order the rows are built; indexOfName returns positions in this array,
     * which double as row positions for the first ten names. The last name, "主人公ボイス", has no row.
     */
    private static final String[] itemNames = new String[]{"環境設定", "文字送り速度", "スキップ", "文字サイズ", "フォント", "音量", "システム", "BGM", "効果音", "ボイス", "主人公ボイス"};
    private Vector items = null;
    /**
     * Static, so it is shared by every instance and replaced on each onCreate; the picker callback
     * and onActivityResult refresh the list through it.
     */
    private static ConfigAdapter adapter;
    /**
     * Choices for each option row, indexed like itemNames; a row's state is the index into its
     * array and value is the string shown. Entries holding one empty string belong to headers and
     * sliders.
     */
    private static String[][] optionValues = {{""}, {"遅い", "普通", "速い", "一括"}, {"既読のみ", "全て"}, {"小", "標準"}, {"システム標準", "IPAゴシック", "IPA明朝"}, {""}, {""}, {""}, {""}, {""}, {""}};
    /**
     * fontZips and fontFiles run parallel to optionValues[4]: indexes 1 and 2 pair the two IPA
     * font choices with their archive and font file names, while index 0, the system-font choice,
     * holds empty strings.
     */
    public static String[] fontZips = {"", "ipag00302.zip", "ipam00302.zip", "./"};
    /**
     * onActivityResult matches a returned file name against this array to find the font row's new
     * index.
     */
    public static String[] fontFiles = {"", "ipag.ttf", "ipam.ttf", "./"};
    public static String fontDir = "/fonts";

    private FontListDialog fontPicker;

    /**
     * Takes resources from the base context found by reflection; if the lookup or invocation
     * throws, it logs the trace and falls back to the superclass resources.
     */
    @Override
    public Resources getResources() {
        Resources res = null;
        try {
            Method m = getClass().getMethod("getBaseContext", (Class<?>[]) null);
            Context ctx = (Context) m.invoke(this, (Object[]) null);
            res = ctx.getResources();
        } catch (Exception e) {
            e.printStackTrace();
            res = super.getResources();
        }
        return res;
    }

    /**
     * Hides the PopUtils window while paused; onResume shows it again, so the two calls stay
     * paired with the activity lifecycle.
     */
    @Override
    protected void onPause() {
        super.onPause();
        PopUtils.hideWindow(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PopUtils.showWindow(this);
    }

    /**
     * Slider maximum by row position: positions 5 to 10 give 255 and all others 100, so the volume
     * rows at 6–9 use 255; for example position 7 (BGM) gets 255, while position 3 would get 100.
     */
    public static int getSeekMax(int position) {
        if (position >= 5 && position <= 10)
            return 255;
        else
            return 100;
    }

    /**
     * Linear search of itemNames by exact string comparison; returns -1 for null or for an unknown
     * name.
     */
    private static int indexOfName(String name) {
        if (name != null)
            for (int i = 0; i < itemNames.length; ++i) {
                if (itemNames[i].compareTo(name) == 0)
                    return i;
            }
        return -1;
    }

    /**
     * Maps a label and an index to the choice string, returning null when the label is unknown or
     * the index is out of range; for example ("スキップ", 1) gives "全て", while ("スキップ", 2) gives null.
     */
    private static String getOption(String itemname, int option) {
        int i = indexOfName(itemname);
        String s = null;
        if (i >= 0 && optionValues[i].length > option && option >= 0)
            s = optionValues[i][option];
        return s;
    }

    /**
     * Reads the "CONFIG_LABLE" list from the intent extras and applies each entry to the row whose
     * label matches, reusing the FontConfigEntry fields as label, value and state. Returns false
     * only when there are no extras. The v < items.size() check drops names that have no row:
     * "主人公ボイス" has index 10, but only rows 0–9 exist.
     */
    private boolean loadSettings() {
        boolean ok = false;
        Bundle source = getIntent().getExtras();
        if (source != null) {
            ok = true;
            ArrayList<FontConfigEntry> al =
                    (ArrayList<FontConfigEntry>) source.getSerializable("CONFIG_LABLE");
            for (int i = 0; i < al.size(); ++i) {
                FontConfigEntry entry = al.get(i);
                String itemName = entry.fileName; //label
                String itemValue = entry.filePath; //path
                int itemIntValue = entry.size;
                int v = indexOfName(itemName);
                if (v >= 0 && v < items.size()) {
                    ConfigItem ci = (ConfigItem) items.get(v);
                    // Sliders store only the number; their value text stays unchanged.
                    if (ci.kind == 4) //slide bar
                    {
                        ci.state = itemIntValue;
                    } else if (ci.kind == 3) //dlg select
                    {
                        // Option rows accept the index only when it maps to a non-empty choice, so
                        // an index of 5 for "文字送り速度", which has four choices, leaves the row at
                        // its default.
                        String s = getOption(itemName, itemIntValue);
                        if (s != null && s.length() > 0) {
                            ci.value = s;
                            ci.state = itemIntValue;
                        }
                    } else
                    {
                        // Any other kind takes the passed string as it is.
                        ci.value = entry.filePath;
                        ci.state = itemIntValue;
                    }
                }
            }
        }
        return ok;
    }

    /**
     * Builds the result before the activity closes: every row except headers becomes a
     * FontConfigEntry (label, value, state), which gives eight entries for the ten rows built in
     * onCreate, returned under "AdvConfigItem" with RESULT_OK.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        Bundle b = getIntent().getExtras();
        ArrayList<FontConfigEntry> al = new ArrayList<FontConfigEntry>();
        int max = items.size();
        for (int i = 0; i < max; ++i) {
            ConfigItem n = (ConfigItem) items.get(i);
            if (n.kind != 0) {
                FontConfigEntry e = new FontConfigEntry();
                e.fileName = n.label;
                e.filePath = n.value;
                e.size = n.state;
                al.add(e);
            }
        }
        intent.putExtra("AdvConfigItem", al);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Handles request 0x4, the value of ListViewBase.mode, by looking up the returned
     * "DOWNLOAD_FILE" name in fontFiles and updating the font row at position 4. Any other request
     * or result code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0x4 && resultCode == RESULT_OK) {
            ConfigItem ci = (ConfigItem) items.get(4);
            int i = 0;
            String fname = data.getCharSequenceExtra("DOWNLOAD_FILE").toString();
            // Stops at the first match; with no match, i ends at fontFiles.length, which is 4.
            while (fontFiles.length > i) {
                if (fontFiles[i].compareTo(fname) == 0)
                    break;
                ++i;
            }
            // A match at index 1 or 2 sets both the display string and the state, e.g. "ipam.ttf"
            // gives i = 2 and "IPA明朝". A match on "./" (i = 3) or no match fails this check, so
            // state becomes 3 while value keeps its previous text.
            if (optionValues[4].length > i) {
                ci.value = optionValues[4][i];
                ci.state = i;
            } else
                ci.state = fontFiles.length - 1;
            adapter.notifyDataSetChanged();
        } else {
            return;
        }
    }

    /**
     * Order matters: the rows must exist before the adapter and picker use them, and loadSettings
     * runs last so that passed-in values overwrite the defaults set here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PopUtils.xiaozemaliya(this);
        SDKUtils.setUnCaughtHandler(this);
        // The activity's own ListView becomes the content view; setListAdapter below fills it.
        setContentView(getListView());
        items = new Vector();
        ConfigItem n = new ConfigItem(this);
        n.kind = 0; //header
        n.label = "環境設定";
        items.add(n);
        n = new ConfigItem(this);
        n.kind = 3; //option
        n.label = "文字送り速度";
        n.state = 1;
        // Option defaults come from optionValues through getOption, so state 1 here shows "普通".
        n.value = getOption(n.label, n.state);
        items.add(n);        //"スキップ"
        n = new ConfigItem(this);
        n.kind = 3;
        n.label = "スキップ";
        n.state = 0;
        n.value = getOption(n.label, n.state);
        items.add(n);        //"文字サイズ"
        n = new ConfigItem(this);
        n.kind = 3;
        n.label = "文字サイズ";
        n.state = 1;
        n.value = getOption(n.label, n.state);
        items.add(n);        //"フォント"
        n = new ConfigItem(this);
        n.kind = 3;
        n.label = "フォント";
        // The font row sets its text directly rather than through getOption; "システム標準" is
        // optionValues[4][0], which matches state 0.
        n.value = "システム標準";
        n.state = 0;
        items.add(n);        //header
        n = new ConfigItem(this);
        n.kind = 0;
        n.label = "音量";
        items.add(n);
        n = new ConfigItem(this); //seekbar
        n.kind = 4;
        n.label = "システム";
        n.state = 50;
        items.add(n);
        n = new ConfigItem(this); //seekbar
        n.kind = 4;
        n.label = "BGM";
        n.state = 50;
        items.add(n);
        n = new ConfigItem(this); //seekbar
        n.kind = 4;
        n.label = "効果音";
        n.state = 50;
        items.add(n);
        n = new ConfigItem(this); //seekbar
        n.kind = 4;
        n.label = "ボイス";
        n.state = 50;
        items.add(n);

        adapter = new ConfigAdapter(this, items);
        setListAdapter(adapter);
        // The picker reports a choice through its owner list, which applies it to the row by name.
        fontPicker = new FontListDialog(new ConfigListView(this) {
            @Override
            public void onItemSelected(String settingName, int position) {
                // Uses the label's itemNames index as the row position, which holds because rows
                // 0–9 follow itemNames order.
                ConfigItem ci = (ConfigItem) items.get(indexOfName(settingName));
                ci.state = position;
                ci.value = getOption(settingName, position);
                adapter.notifyDataSetChanged();
            }
        });
        loadSettings();
    }

    /**
     * Acts on the clicked row by kind. Check rows toggle state between 0 and 1 and update the
     * checkbox and on/off text in place. Option rows open the picker with that row's choices, and
     * slider rows do nothing further. Headers are reported as disabled by the adapter.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        ConfigItem n = (ConfigItem) items.get(position);
        if (n.kind == 2) //check
        {
            CheckBox c = (CheckBox) v.findViewById(R.id.config_check);
            TwoLineListItem tl = (TwoLineListItem) v.findViewById(R.id.config_label);
            TextView t1 = tl.getText2();
            n.state = n.state != 0 ? 0 : 1;
            c.setChecked(n.state != 0);
            if (c.isChecked())
                t1.setText("on");
            else
                t1.setText("off");
        } else if (n.kind == 3) //select
        {
            TwoLineListItem tl = (TwoLineListItem) v.findViewById(R.id.config_label);
            TextView t1 = tl.getText2();
            // Only the font row at position 4 passes the archive list and font directory, letting
            // the picker offer files; other rows pass null for both. optionValues[position] relies
            // on position equalling the itemNames index.
            if (position == 4)
                fontPicker.show(position, n.label, n.value, optionValues[position], fontZips, fontDir);
            else
                fontPicker.show(position, n.label, n.value, optionValues[position], null, null);
        } else if (n.kind == 4) //seekbar
        {
            TwoLineListItem tl = (TwoLineListItem) v.findViewById(R.id.config_label);
            TextView t1 = tl.getText2();
        }
    }
}
