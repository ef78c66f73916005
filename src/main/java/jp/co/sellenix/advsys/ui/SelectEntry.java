/*
 * Mutable row record for SelectDirectory; loadDirectory sets the type, 0 to 3, and onItemClick
 * reads it.
 */
package jp.co.sellenix.advsys.ui;

public final class SelectEntry {
    public String name;
    public String target;
    public String path;
    public int type;
    final SelectDirectory owner;

    /**
     * コンストラクタ。
     */
    public SelectEntry(final SelectDirectory owner) {
    	this.owner = owner;
    }
}
