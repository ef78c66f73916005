/*
 * One ConfigView row, shaped like ConfigItem: kind defaults to 1, label names it, value is the
 * shown text and state its index or level.
 */
package jp.co.sellenix.advsys.advconfig;

final class ConfigRow {
    public ConfigRow(ConfigView view) {
        super();
        owner = view;
        kind = 1;
    }

    public String label;
    public String value;
    public int kind;
    public int state;
    final ConfigView owner;
}
