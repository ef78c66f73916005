package jp.co.sellenix.androidlib.download;

/**
 * Calls FileDownloader.requestListFiles for the owner's manager on the handler's thread.
 */
final class DownloadStarter implements Runnable {
    final FileDownloader2 owner;

    DownloadStarter(FileDownloader2 fileDownloader2) {
        this.owner = fileDownloader2;
    }

    public final void run() {
        this.owner.manager.requestListFiles();
    }
}
