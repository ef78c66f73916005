/*
 * Builds an in-layout settings list, hidden at first, with twelve ConfigRow rows: the same ten as
 * AdvConfig plus a "操作方法" header and a "早送り・巻き戻し" option. ConfigViewAdapter renders the rows,
 * ConfigItemClickListener reacts to clicks and opens fontPicker or a slider dialog, and choices
 * come back through onItemSelected, which updates every row with that label. getSettings reads the
 * rows back as FontConfigEntry objects. Row positions match itemNames only up to position 9, so
 * lookups by name go through indexOfName.
 */
package jp.co.sellenix.advsys.advconfig;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

import java.util.ArrayList;

import jp.co.sellenix.advsys.advconfig.dialog.FontListDialog;

public final class ConfigView extends ConfigListView {
    /**
     * Index 10 ("主人公ボイス") has no row, so from position 10 on, a row's name index is one more than
     * its position.
     */
    private static String[] itemNames =
            {"環境設定", "文字送り速度", "スキップ", "文字サイズ", "フォント", "音量",
                    "システム", "BGM", "効果音", "ボイス", "主人公ボイス", "操作方法", "早送り・巻き戻し"};
    /**
     * Indexed by itemNames, not by row position; the last entry holds the two choices of
     * "早送り・巻き戻し".
     */
    static String[][] optionValues = {{""}, {"遅い", "普通", "速い", "一括"}, {"既読のみ", "全て"}, {"小", "標準"},
            {"システム標準", "IPAゴシック", "IPA明朝"}, {""}, {""}, {""}, {""}, {""}, {""}, {""},
            {"標準", "反転"}};
    public static String[] fontZips = {"", "ipag00302.zip", "ipam00302.zip", "./"};
    public static String[] fontFiles = {"", "ipag.ttf", "ipam.ttf", "./"};
    public String fontDir = "/fonts";

    /**
     * Ignores the position and returns 255 for every row.
     */
    public static int getSeekMax(int position) {
        return 255;
    }

    private ConfigViewAdapter adapter = null;
    ConfigView self = null;
    ArrayList items = null;
    FontListDialog fontPicker;

    public static int indexOfName(String name) {
        if (name != null) for (int i = 0; i < itemNames.length; ++i) {
            if (itemNames[i].compareTo(name) == 0) return i;
        }
        return -1;
    }

    /**
     * Returns the name at index 4, "フォント"; the length check covers an array shorter than five
     * entries.
     */
    public static String getFontLabel() {
        if (4 < itemNames.length) return itemNames[4];
        else return null;
    }

    private static String getOption(String itemname, int option) {
        int i = indexOfName(itemname);
        String s = null;
        if (i >= 0 && optionValues[i].length > option && option >= 0) s = optionValues[i][option];
        return s;
    }

    /**
     * Collects every non-header row as a FontConfigEntry (label, value, state), giving nine
     * entries for the twelve rows built in the constructor.
     */
    public ArrayList getSettings() {
        ArrayList result = new ArrayList();
        int max = items.size();
        for (int i = 0; i < max; ++i) {
            ConfigRow n = (ConfigRow) items.get(i);
            if (n.kind != 0) {
                FontConfigEntry e = new FontConfigEntry();
                e.fileName = n.label;
                e.filePath = n.value;
                e.size = n.state;
                result.add(e);
            }
        }
        return result;
    }

    // Applies the given option index to every row with this label and refreshes the list
    @Override
    public final void onItemSelected(String label, int state) {
        for (int i = 0; items.size() > i; ++i) {
            if (((ConfigRow) items.get(i)).label.compareTo(label) == 0) {
                ConfigRow n = (ConfigRow) items.get(i);
                n.state = state;
                // An index without a choice leaves a null value, e.g. index 4 for "スキップ".
                n.value = getOption(label, state);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets up the list's look and hides it, then builds the rows, adapter, picker and click
     * listener in that order; the adapter and listener both read items, so the rows must exist
     * first.
     */
    public ConfigView(Activity context) {
        super(context);
        setBackgroundColor(0xbbffffff);
        setCacheColorHint(0xbbffffff);
        setAnimationCacheEnabled(false);
        setScrollingCacheEnabled(false);
        // Stays hidden until shown elsewhere; ConfigItemClickListener drops clicks while the view
        // is INVISIBLE.
        setVisibility(INVISIBLE);
        setDivider(new ColorDrawable(0x88444444));
        setDividerHeight(1);
        setSelection(0);

        // ConfigViewAdapter takes its layout inflater from this activity.
        activity = context;
        items = new ArrayList();
        ConfigRow n = new ConfigRow(this);
        n.kind = 0; //header
        n.label = "環境設定";
        items.add(n);
        n = new ConfigRow(this);
        n.kind = 3; //option
        n.label = "文字送り速度";
        n.state = 1;
        n.value = getOption(n.label, n.state);
        items.add(n);        //"スキップ"
        n = new ConfigRow(this);
        n.kind = 3;
        n.label = "スキップ";
        n.state = 0;
        n.value = getOption(n.label, n.state);
        items.add(n);        //"文字サイズ"
        n = new ConfigRow(this);
        n.kind = 3;
        n.label = "文字サイズ";
        n.state = 1;
        n.value = getOption(n.label, n.state);
        items.add(n);        //"フォント"
        n = new ConfigRow(this);
        n.kind = 3;
        n.label = "フォント";
        n.value = "システム標準";
        n.state = 0;
        items.add(n);        //header
        n = new ConfigRow(this);
        n.kind = 0;
        n.label = "音量";
        items.add(n);
        n = new ConfigRow(this); //seekbar
        n.kind = 4;
        n.label = "システム";
        n.state = 50;
        items.add(n);
        n = new ConfigRow(this); //seekbar
        n.kind = 4;
        n.label = "BGM";
        n.state = 50;
        items.add(n);
        n = new ConfigRow(this); //seekbar
        n.kind = 4;
        n.label = "効果音";
        n.state = 50;
        items.add(n);
        n = new ConfigRow(this); //seekbar
        n.kind = 4;
        n.label = "ボイス";
        n.state = 50;
        items.add(n);
        n = new ConfigRow(this);
        n.kind = 0;
        n.label = "操作方法";
        n.state = 50;
        items.add(n);
        n = new ConfigRow(this);
        n.kind = 3;
        n.label = "早送り・巻き戻し";
        // Set directly; "標準" is the choice at index 0, which matches state 0.
        n.value = "標準";
        n.state = 0;
        items.add(n);

        adapter = new ConfigViewAdapter(this, items);
        setAdapter(adapter);

        // self is set before the picker is created so the dialog gets this view as its owner; the
        // click listener also reads self for visibility and as the dialog context.
        self = this;
        fontPicker = new FontListDialog(self);
        setOnItemClickListener(new ConfigItemClickListener(this));

        setFocusable(true);
        setFocusableInTouchMode(true);
    }
}
