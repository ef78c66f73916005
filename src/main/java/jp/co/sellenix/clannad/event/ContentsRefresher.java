/*
 * Refresh callback bound with the content view; redraws the buy button and icon from the current
 * billing state through updateButtons.
 */
package jp.co.sellenix.clannad.event;

final class ContentsRefresher
  implements Runnable
{
  final BillingPage outer;

  ContentsRefresher(BillingPage page)
  {
    this.outer = page;
  }

  @Override
  public final void run() {
    BillingPage page = this.outer;
    BillingPage.updateButtons(this.outer.contentView);
  }
}
