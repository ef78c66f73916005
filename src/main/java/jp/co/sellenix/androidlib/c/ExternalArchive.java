/*
 * Opens files under the device's external storage directory as streams. The root path is resolved
 * once into the static rootPath, which every instance shares. Each open joins rootPath with the
 * name returned by identifier. A null, blank or unopenable name yields null instead of an
 * exception.
 */
package jp.co.sellenix.androidlib.c;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import jp.co.sellenix.androidlib.util.Logger;

public final class ExternalArchive extends ArchiveSource
{
    static String rootPath = null;
    
    public ExternalArchive()
    {
        initRoot();
    }

    public ExternalArchive(String basePath)
    {
        super(basePath);
        initRoot();
    }
    
    /**
     * Runs on every construction but resolves only while rootPath is null. The canonical path is
     * preferred, and the absolute path is used when that throws. A trailing separator is added so
     * that later joins see a directory.
     */
    private static void initRoot()
    {
        if (rootPath != null)
            return;
         
	    try
	    {
            rootPath = Environment.getExternalStorageDirectory().getCanonicalPath();
	    }
	    catch (IOException x)
	    {
	    	Logger.error("getCanonicalPath IOException" + x);
	    	rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	    }
	    catch (Exception x)
	    {
	    	Logger.error("getCanonicalPath Exception::" + x);
	    	rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	    }

        if (rootPath.charAt(rootPath.length()-1) != File.separatorChar)
            rootPath += File.separator;
    }    
    
    @Override public final InputStream open(String fileName)
    {
        InputStream result = null;

        if (fileName != null && fileName.trim().length() > 0)
        {
		    try
		    {
                String name = identifier(fileName).trim();
                String adjusted = PathSanitizer.join(rootPath, name);
                FileInputStream fileInputStream = new FileInputStream(adjusted);
                result = fileInputStream;
            }
            catch (FileNotFoundException x)
            {
            }
            catch (IOException x)
            {} // 途中でエラーが発生
        }
        
        return result;
	}

    @Override public final boolean equals(Object o)
    {
        // Two instances are equal when identifier("") returns equal strings for both.
        return o instanceof ExternalArchive && ((ExternalArchive)o).identifier("").equals(this.identifier(""));
    }

}
