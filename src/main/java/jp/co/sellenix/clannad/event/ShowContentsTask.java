/*
 * Posted once after the content view is inflated, to set it up on the message handler. It scrolls
 * to the top, wires the support button to the browser prompt, shows statusText as the product
 * name, and gives the buy button its listener. The buy button is left disabled here; updateButtons
 * is the code that enables it.
 */
package jp.co.sellenix.clannad.event;

import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.co.sellenix.clannad.R;

final class ShowContentsTask
  implements Runnable
{
  final BillingPage outer;
  private final int productIndex;

  ShowContentsTask(BillingPage page, int value)
  {
    this.outer = page;
    this.productIndex = value;
  }

  @Override
  public final void run() {
    ScrollView sc = (ScrollView)
      this.outer.contentView.findViewById(R.id.scrollview1);
    if (sc != null) {
      // 強制的にキャッシュを使わない
      sc.setAnimationCacheEnabled(false);
      // 画面上部へスクロール
      sc.fullScroll(33);
    }
    Button b1 = (Button)
      this.outer.contentView.findViewById(R.id.onecon_webbutton);
    b1.setOnClickListener(new WebButtonClickListener(this));
    b1.setEnabled(true);

    ((TextView)this.outer.contentView.findViewById(R.id.product_name00))
      .setText(BillingPage.statusText);

    Button b = (Button)
      this.outer.contentView.findViewById(R.id.button1);
    // The second constructor value is passed on unchanged.
    b.setOnClickListener(new PointShortageButtonListener(this,this.productIndex));
    b.setEnabled(false);
  }
}
