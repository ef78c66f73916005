package jp.co.sellenix.androidlib.download;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import jp.co.sellenix.androidlib.util.Logger;

/**
 * ダウンロードすべきファイルのリスト
 *
 */
public final class FileDownloadList {

	// ダウンロードリストファイルの名前
    public String fileName = "";

    /**
     * Holds DownloadEntry objects in list order; only loadList adds to it.
     */
    public ArrayList entries = new ArrayList();
    public UrlPool urlPool = new UrlPool();

    /**
     * Sum of the sizes parsed from record lines; remainingSize is set only by countRemainingBytes
     * and is the part of that sum not yet on disk.
     */
    public Long totalSize = 0L;
    public Long remainingSize = 0L;

    public FileDownloadList() {
    	fileName = "";
    }

    /**
     * Returns the byte length of directory/filename, or of its ".download" partial copy when the
     * plain file is absent, and -1 when neither exists.
     */
    public static long fileSize (String directory, String filename) {
    	// すでにファイルが存在すればサイズを、無ければファイルサイズ=-1として戻す
    	File file = new File(jp.co.sellenix.androidlib.c.PathSanitizer.join(directory, filename));
		if (!file.exists()) {
    		String downloadFileName = filename + ".download";
			// ダウンロード中のファイルがないかチェック
			file = new File(jp.co.sellenix.androidlib.c.PathSanitizer.join(directory, downloadFileName));
			if (!file.exists()) {
				return -1;	// まだダウンロードしたか解凍したかしてないファイル
			}
		}
		return file.length();
    }

    public final void reset() {
    	this.fileName = "";
    	this.totalSize = 0L;
    	this.remainingSize = 0L;

    	// Calling removeAll with the list itself empties it.
    	this.entries.removeAll(this.entries);
    	this.urlPool.clear();
    }

    public final boolean loadList(String path, String listFileName)
    {
    	// State is cleared first, so a failed read leaves empty entries and zero totals with only
    	// fileName set.
    	this.reset();
    	this.fileName = listFileName;

    	BufferedReader in = null;
    	InputStream is= null;
    	try
    	{
	    	// path is joined by plain concatenation, so it needs its own trailing separator;
	    	// countRemainingBytes uses the File(parent, child) form instead.
	    	String listPath = path + listFileName;
	    	File listFile = new File(listPath);
	    	if (!listFile.exists()) {
	    		// Fallback when the list is absent: every ".org" in the path becomes ".txt", e.g.
	    		// dir/list.org becomes dir/list.txt; if that file is also missing the open throws
	    		// and false is returned.
	    		listPath = listPath.replace(".org", ".txt");
	    	}

	        is = new FileInputStream(new File(listPath));
	        in = new BufferedReader(new InputStreamReader(is));
	        String str;
	        while( (str = in.readLine()) != null )
	        {
	        	if (str.length() == 0) continue;

	        	if (str.indexOf("http://") >= 0) {
	        		this.urlPool.add(str);
	                continue;
	        	}

	            if( str.length()>0 )
	            {
	                String[] lines = str.split(",");
	                if (lines != null )
	                {
	                    // A first field of ";" ends the list; no later line is read.
	                    if( lines[0].compareTo(";") == 0 ) break;

	                    if( lines.length>0 && lines[0] != null )
	                    {
	                    	String name = lines[0];	   // 保存ファイル名
	                    	long size = 0;					// 保存ファイルサイズ
	                    	if( lines.length>=2 && lines[1] != null )
	                    	{
	                            // A size that is not a decimal long skips the whole line, so no
	                            // entry is added for it; a record with only a name gets size 0.
	                            try {
	                                // ファイルサイズ
	                                size = Long.parseLong( lines[1], 10 );
	                                // 合計ファイルサイズに加算
	                                this.totalSize += size;
	                            } catch (Exception e) {
	                            	Logger.error("FileDownLoad " + e);
	                                continue;
	                            }
	                    	}

	                    	String destination = "";
	                    	if (lines.length>=3 && lines[2] != null) {
	                    		destination = lines[2];	// 保存位置
	                    	}

                            this.entries.add(new DownloadEntry(this, name, size, destination));
	                    }
	                }
	            }
	        }
    	}
    	catch(IOException e)
    	{
    		// A missing or unreadable list file ends here with false.
    		e.printStackTrace();
    		return false;
    	}
    	finally
    	{
    		// The reader is closed before the stream it wraps.
    		if( in != null )
    		{
    			try
    			{
    				in.close();
    			}
    			catch(IOException e){ e.printStackTrace(); }
    			finally
    			{
        	    	if( is != null )
        	    	{
        	    		try { is.close(); } catch (IOException e){ e.printStackTrace(); }
        	    	}
    			}
    		}
    	}
    	return true;
    }

    /**
     * リストファイルを読み込んで、残りのバイトを数える
     * @return 読み込みに成功したか
    */
    public final boolean countRemainingBytes(String plistPath, String filesDir, String listFileName)
    {
    	// Totals are recomputed from scratch; entries and urlPool are left as they are.
    	this.totalSize = 0L;
    	this.remainingSize = 0L;

    	InputStream is= null;
    	BufferedReader in = null;
    	try
    	{
	        is = new FileInputStream(new File(plistPath, listFileName));
	        in = new BufferedReader(new InputStreamReader(is));
	        String str;
	        while( (str = in.readLine()) != null )
	        {
            	if (str.length() == 0) continue;

            	if (str.indexOf("http://") >= 0) {
                    continue;
            	}

	            if( str.length()>0 )
	            {
	                String[] lines = str.split(",");
	                if (lines != null )
	                {
	                    if( lines[0].compareTo(";") == 0 ) break;

	                    if( lines.length>0 && lines[0] != null )
	                    {
	                    	// 既にファイルが存在する場合は、ファイルサイズを取得しておく
	                		long fileSize = FileDownloadList.fileSize(filesDir, lines[0]);
	                    	if( lines.length>=2 && lines[1] != null )
	                    	{
	                    		long contentSize;
	                            try {
	                                // ファイルサイズ
	                                contentSize = Long.parseLong( lines[1], 10 );
	                                // 合計ファイルサイズに加算
	                                this.totalSize += contentSize;
	                            } catch (Exception e) {
	                            	Logger.error("FileDownLoad " + e);
	                                continue;
	                            }

	                        	// Example: listed 1000 with 400 on disk adds 600; 1200 on disk
	                        	// adds 0, since a larger local file is never counted negative; no
	                        	// local file adds the full 1000. Lines without a size field add
	                        	// nothing.
	                        	if( fileSize >= 0) {
	                                long diff = (contentSize - fileSize);
	                                if( diff >= 0 ) {
	                                	this.remainingSize += diff;
	                                }
	                        	} else {
	                        		// ファイルが無いので全部残りのバイトに加算
	                        		this.remainingSize += contentSize;
	                        	}
	                    	}
	                    }
	                }
	            }
	        }
    	}
    	catch(IOException e)
    	{
    		e.printStackTrace();
    		return false;
    	}
    	finally
    	{
    		if( in != null )
    		{
    			try
    			{
    				in.close();
    			}
    			catch(IOException e){ e.printStackTrace(); }
    			finally
    			{
        	    	if( is != null )
        	    	{
        	    		try { is.close(); } catch (IOException e){ e.printStackTrace(); }
        	    	}
    			}
    		}
    	}
    	return true;
    }

    public final String[] getEntries() {
    	int size = this.entries.size();
    	// An empty list yields null rather than an empty array, so callers must check for null.
    	if (size > 0) {
    		String[] entries = new String[size];
    		for (int i = 0; i < size; i++) {
    			DownloadEntry entry = (DownloadEntry) this.entries.get(i);
    			entries[i] = entry.describe();
    		}
    		return entries;
    	}
    	return null;
    }
}
