/*
 * A single action that BackStack.executeTop runs for its top entry.
 */
package jp.co.sellenix.androidlib;

public abstract interface StackEntry
{
  public abstract void execute2();
}
