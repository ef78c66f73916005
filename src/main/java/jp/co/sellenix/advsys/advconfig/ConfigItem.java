/*
 * One AdvConfig row: kind (default 1) selects the layout, label names it, value is the shown text
 * and state its index or level.
 */
package jp.co.sellenix.advsys.advconfig;

final class ConfigItem {

    final AdvConfig owner;
    public String label;
    public String value;
    public int kind;
    public int state;

    ConfigItem(AdvConfig advConfig) {
        super();
        owner = advConfig;
        kind = 1;
    }
}
