/*
 * Tracks a list of named flags and whether each one is marked as used in the save data. The
 * constructor copies the names. bindIds then resolves each name to an index through a
 * FlagAccessor, and verify must come after it. verify reads SaveData for each bound index and
 * stores a result per entry plus a count. The query methods return what the last verify stored.
 */
package jp.co.sellenix.clannad.sprite;

import jp.co.sellenix.advsys.flag.FlagAccessor;
import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.androidlib.util.Logger;

public final class CgFlagSet
{
  private int id;
  private String[] names;
  private int[] ids;
  private boolean allVerified = false;
  private boolean anyVerified;
  private boolean[] verifiedFlags = null;
  private int verifiedCount;

  public CgFlagSet(int id, String[] names)
  {
    this.id = id;
    // With null names, names and verifiedFlags stay null, so size is 0 and isVerified returns
    // false.
    if (names != null) {
      int count = names.length;

      this.names = new String[count];

      for (int i = 0; i < count; i++) {
        this.names[i] = new String(names[i]);
      }

      this.ids = new int[count];

      this.anyVerified = false;
      this.verifiedFlags = new boolean[count];

      for (int i = 0; i < count; i++) {
        this.verifiedFlags[i] = false;
      }
      this.verifiedCount = 0;
    }
  }

  public final void bindIds(FlagAccessor flags)
  {
    if (flags == null) {
      Logger.error("リストオブジェクトがnullっす");
      return;
    }

    int flagCount = size();
    // The existing array is kept unless it is shorter than the name count.
    if (this.ids == null)
    {
      this.ids = new int[flagCount];
    }
    else if (this.ids.length < flagCount)
    {
      this.ids = null;
      this.ids = new int[flagCount];
    }

    for (int i = 0; i < flagCount; i++)
    {
      int index = flags.lookupIndex(this.names[i]);
      // An unknown name is logged and still stored as -1, so verify later passes -1 to isFileUsed.
      if (index == -1) {
        Logger.error("ファイルがない" + index + " [" + this.names[i] + "]");
      }
      this.ids[i] = index;
    }
  }

  public final boolean isAnyVerified()
  {
    return this.allVerified ? true : this.anyVerified;
  }

  public final boolean isVerified(int index)
  {
    boolean result = false;
    if (this.verifiedFlags != null) {
      // An index past the end yields false, but a negative index raises
      // ArrayIndexOutOfBoundsException.
      if (this.allVerified)
        result = true;
      else if (index <= this.verifiedFlags.length - 1)
        result = this.verifiedFlags[index];
    }
    return result;
  }

  public final String getName(int cgIndex) {
    // Only the upper bound is checked; for example, size 3 with index 3 returns null.
    return size() <= cgIndex ? null : this.names[cgIndex];
  }

  public final void verify() {
    // The counters are reset first, so with null ids, verify leaves a count of 0 and no entry
    // verified.
    this.verifiedCount = 0;
    this.anyVerified = false;

    if (this.ids == null) {
      return;
    }

    SaveData saveData = SaveData.getInstance();
 
    for (int i = 0; i<this.ids.length; i++) {
      boolean used = saveData.isFileUsed(this.ids[i]);

      if (used) {
        this.anyVerified = true;
        this.verifiedFlags[i] = true;
        this.verifiedCount += 1;
      } else {
        this.verifiedFlags[i] = false;
      }
      Logger.debug("CG Verify [" + i + "] Check:" + this.names[i] + " flag:" + used);
    }
  }

  public final int getVerifiedCount()
  {
    return this.allVerified ? this.names.length : this.verifiedCount;
  }

  public final int size()
  {
    return this.names == null ? 0 : this.names.length;
  }
}
