/*
 * Adds an optional native directory listing on top of CachedFile. A static block tries to load the
 * "FastFile" library and turns useJNI off if that fails. When off, listFiles() falls back to the
 * CachedFile listing. The protected constructor and the seven-argument refresh() build an entry
 * whose attribute caches are set from given values.
 */
import java.io.File;

public class FastFile extends CachedFile{
    protected static boolean useJNI  = true;

    static{
        try
            {
                System.loadLibrary("FastFile");
            }
        catch(UnsatisfiedLinkError e)
            {
                useJNI    = false;
            }
    }

    //Constructor
    public FastFile(File parent, String child){
	super(parent, child);
    }
    public FastFile(String pathname){
	super(pathname);
    }
    public FastFile(String parent, String child){
	super(parent, child);
    }

    /**
     * Values of -1 leave a field unqueried, so the matching getter still asks the file system on
     * first use.
     */
    protected FastFile(String path, int canread, int canwrite, int isdirectory,
		    int isfile, int ishidden, long lastmodified, long length){
	super(path);
	refresh(canread, canwrite, isdirectory, isfile,
		ishidden, lastmodified, length);
    }

    protected static native File[] listFiles_native(String path);

    public File[] listFiles(){
	if(useJNI){
	    // Returns null for a non-directory before calling into native code, just as
	    // File.listFiles() does.
	    if(!isDirectory())
		return null;

	    return listFiles_native(getAbsolutePath());
	}else
	    return super.listFiles();
    }

    //Set Cache
    protected void refresh(int canread, int canwrite, int isdirectory,
			   int isfile, int ishidden, long lastmodified, long length){
	can_read       = canread;
	can_write      = canwrite;
	is_directory   = isdirectory;
	is_file        = isfile;
	is_hidden      = ishidden;
	last_modified  = lastmodified;
	this.length    = length;
    }
}
