package jp.co.sellenix.androidlib.download;

/**
 * Calls FileDownloader.startDownload for the owner's manager on the handler's thread.
 */
final class DownloadStarter implements Runnable {
    final FileDownloader2 owner;

    DownloadStarter(FileDownloader2 fileDownloader2) {
        this.owner = fileDownloader2;
    }

    public final void run() {
        FileDownloader.startDownload(this.owner.manager);
    }
}
