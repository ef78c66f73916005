package jp.co.sellenix.androidlib.download;

import jp.co.sellenix.androidlib.util.checksum.CheckState;
import jp.co.sellenix.androidlib.util.checksum.ResultListener;

final class DownloadResultListener
  implements ResultListener
{
  final DownloadRunnable owner;
  DownloadResultListener(DownloadRunnable downloadRunnable) {
    owner = downloadRunnable;
  }
  /**
   * OK and NG both release the worker and differ only in the force-download flag. Cancel leaves the
   * worker running and shows the damaged-data dialog. Any other state, including null, does
   * nothing.
   */
  public final void onResult(CheckState state) {
    if (state == CheckState.OK) {
      owner.owner.manager.setForceDownload(false);
      owner.owner.stopWaiting();
      }
    else if (state == CheckState.Cancel) {
      owner.owner.dialog = null;
      owner.owner.showDamagedDataDialog();
      }
    else if (state == CheckState.NG) {
      owner.owner.manager.setForceDownload(true);
      owner.owner.stopWaiting();
    }
  }
}
