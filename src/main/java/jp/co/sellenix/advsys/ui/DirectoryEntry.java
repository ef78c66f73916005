/*
 * Mutable row record for Directory; DirectoryAdapter uses type to pick how the row is drawn.
 */
package jp.co.sellenix.advsys.ui;

final class DirectoryEntry
{
    public String name;
    public String target;
    public String path;
    public int type;
    final Directory owner;

    DirectoryEntry(final Directory directory) {
    	owner = directory;
    }
}
