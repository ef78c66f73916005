/*
 * Synchronized stack of StackEntry objects. executeTop runs the newest entry without popping it,
 * so an entry stays until remove is called with it.
 */
package jp.co.sellenix.androidlib;

import java.util.Stack;

public final class BackStack
{
  final Activity activity;
  private Stack stack;
  
  public BackStack(Activity paramActivity)
  {
    this.activity = paramActivity;
    this.stack = new Stack();
  }
  
  public final synchronized void push(StackEntry paramStackEntry)
  {
    this.stack.push(paramStackEntry);
  }
  
  public final synchronized boolean executeTop()
  {
    // On an empty stack it returns false and runs nothing.
    if (this.stack.isEmpty()) return false;
    ((StackEntry)this.stack.peek()).execute2();
    return true;
  }
  
  public final synchronized void remove(StackEntry paramStackEntry)
  {
    this.stack.remove(paramStackEntry);
  }
}
