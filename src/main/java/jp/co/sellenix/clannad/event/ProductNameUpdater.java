/*
 * Posted by BillingPage after a version 2 refetch of product details to copy the new statusText
 * into the product name view; contentView must still be set.
 */
package jp.co.sellenix.clannad.event;

import android.widget.TextView;

import jp.co.sellenix.clannad.R;

final class ProductNameUpdater
  implements Runnable
{
  final BillingPage outer;

  ProductNameUpdater(BillingPage page)
  {
    this.outer = page;
  }
  @Override
  public final void run() {
    ((TextView)this.outer.contentView.findViewById(R.id.product_name00))
      .setText(BillingPage.statusText);
  }
}
