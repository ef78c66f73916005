package jp.co.sellenix.androidlib.download;

/**
 * The message comes from the caller. Both ways out, the button and cancel, release the worker.
 */
final class NoSpaceDialog implements Runnable {
	
	final FileDownloader2 owner; 
	private final String message;

	NoSpaceDialog(FileDownloader2 owner, final String message) {
		this.owner = owner;
		this.message = message;
	}
	
	public final void run()
	{
		if (owner.activity != null) {
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(owner.activity);
			builder.setTitle("空き容量不足");
			builder.setMessage(message);
			builder.setNegativeButton("戻る", new NoSpaceBackListener(this));
			builder.setOnCancelListener(new NoSpaceCancelListener(this));
			owner.dialog = builder.create();
			owner.dialog.show();
		}
	}
}
