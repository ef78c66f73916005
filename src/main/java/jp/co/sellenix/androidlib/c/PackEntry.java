/*
 * Holds one decoded table entry from the PackArchive that created it.
 */
package jp.co.sellenix.androidlib.c;

/*
 * Pakテーブルの1エントリ
 */
public final class PackEntry
{
	final PackArchive owner;

    public PackEntry(PackArchive owner)
    {
		this.owner = owner;
    
    }

    public int hash;
    public byte pakIndex;
    public int offset;
    public int length;
}
