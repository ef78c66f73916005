/*
 * Holds a resource name with an enabled flag, and its index starts at -1.
 */
package jp.co.sellenix.clannad.sprite;

public final class ResourceEntry
{
  private String name;
  private boolean enabled;
  private int index;

  public ResourceEntry(String name, boolean enabled)
  {
    this.name = name;
    this.enabled = enabled;
    this.index = -1;
  }

  public final String getName()
  {
    return this.name;
  }

  public final boolean isEnabled()
  {
    return this.enabled;
  }
}
