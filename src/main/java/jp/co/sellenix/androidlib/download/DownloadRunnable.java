/*
 * Loads the download list for the current file from the save directory. It then checks the listed
 * entries' MD5 sums in Md5CheckTask, whose result goes to DownloadResultListener.
 */
package jp.co.sellenix.androidlib.download;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.util.checksum.Md5CheckTask;

final class DownloadRunnable implements Runnable {
  final FileDownloader2 owner;
  
  DownloadRunnable(FileDownloader2 downloader)
  {
    this.owner = downloader;
  }
  
  public final void run() {
    FileDownloadList downloadList = AdvActivity.downloadList;
                
 	    FileDownloader manager = owner.manager;
	    String saveDirectory = FileDownloader.getSaveDirectory();
                
 	   owner.manager.getSavePath();
                
    String listName = AdvActivity.getCurrentFileName();
                
    downloadList.loadList(saveDirectory, listName);
    
    // The list must be loaded first, because the task takes its entries from it.
    Md5CheckTask checkTask = new Md5CheckTask(owner.activity, false, AdvActivity.downloadList.getEntries());
    
    checkTask.setCallback(new DownloadResultListener(this));
    checkTask.execute(new Void[0]);
  }
}
