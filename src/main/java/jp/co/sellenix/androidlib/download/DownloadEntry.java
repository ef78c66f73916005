/*
 * Holds one list record's name, size and destination with its owning list; describe joins name and
 * destination with a colon, as getEntries returns them.
 */
package jp.co.sellenix.androidlib.download;

public final class DownloadEntry {
	final FileDownloadList owner;
    private String name = "";
    private long size = 0;
    private String destination = "";
	  
    DownloadEntry(FileDownloadList owner, String name, long size, String destination) {
    	this.owner = owner;
    	this.name = name;
    	this.size = size;
    	this.destination = destination;
    }

    public final String describe() {
    	return this.name + ":" + this.destination;
    }
}
