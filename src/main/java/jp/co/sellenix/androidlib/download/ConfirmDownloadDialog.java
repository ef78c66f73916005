/*
 * Asks the user to confirm a download under the current name. Its yes, no and cancel handlers set
 * the downloader's step and release the worker.
 */
package jp.co.sellenix.androidlib.download;

final class ConfirmDownloadDialog implements Runnable {
	final FileDownloader2 owner;
	ConfirmDownloadDialog(FileDownloader2 owner) {
		this.owner = owner;
	}
	
	public final void run()
	{
			if (owner.activity != null) {
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(owner.activity);
				builder.setTitle("ダウンロード確認");
				String message = String.valueOf(owner.currentName) + "でダウンロードします\n";
				builder.setMessage(message);
				builder.setPositiveButton("はい", new ConfirmYesListener(this));
				builder.setMessage(message);
				builder.setNeutralButton("いいえ", new ConfirmNoListener(this));
				builder.setOnCancelListener(new ConfirmCancelListener(this));
				// Kept in the shared field, which the no and cancel handlers dismiss and then
				// clear.
				owner.dialog = builder.create();
				owner.dialog.show();
			}
	}
}
