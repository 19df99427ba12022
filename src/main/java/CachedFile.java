/*
 * Extends File so that each attribute query (readable, writable, directory, file, hidden,
 * modification time, length) hits the file system only on its first call, and the result is kept
 * in a field. Directory listings return CachedFile children, so their queries are cached too.
 * refresh() drops every cached value, so the next call of each getter asks the file system again.
 */
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class CachedFile extends File {
    /**
     * The int flags hold -1 for not yet queried, 1 for true and 0 for false. The two longs use -1
     * only as their not-yet-queried marker.
     */
    protected int     can_read        = -1;
    protected int     can_write       = -1;
    protected int     is_directory    = -1;
    protected int     is_file         = -1;
    protected int     is_hidden       = -1;
    protected long    last_modified   = -1;
    protected long    length          = -1;

    public CachedFile(File parent, String child){
	super(parent, child);
    }
    public CachedFile(String pathname){
	super(pathname);
    }
    public CachedFile(String parent, String child){
	super(parent, child);
    }

    public boolean canRead(){
	if(can_read == -1)
	    can_read         = super.canRead()       ? 1 : 0;

	if(can_read  != 0)
	    return true;
	else
	    return false;
    }
    public boolean canWrite(){
	if(can_write == -1)
	    can_write        = super.canWrite()      ? 1 : 0;

	if(can_write != 0)
	    return true;
	else
	    return false;
    }
    public boolean isDirectory(){
	if(is_directory == -1)
	    is_directory     = super.isDirectory()   ? 1 : 0;

	if(is_directory != 0)
	    return true;
	else
	    return false;
    }
    public boolean isFile(){
	if(is_file == -1)
	    is_file          = super.isFile()        ? 1 : 0;

	if(is_file      != 0)
	    return true;
	else
	    return false;
    }
    public boolean isHidden(){
	if(is_hidden == -1)
	    is_hidden        = super.isHidden()      ? 1 : 0;

	if(is_hidden    != 0)
	    return true;
	else
	    return false;
    }
    public long lastModified(){
	if(last_modified == -1)
	    last_modified = super.lastModified();

	return last_modified;
    }
    public long length(){
	if(length == -1)
	    length        = super.length();

	return length;
    }

    /**
     * Builds the children from list() rather than File.listFiles() so that each child is itself a
     * CachedFile. A null from list(), for example when this is not a directory, is passed on as
     * null.
     */
    public File[] listFiles(){
	String[] names = list();
	if(names == null)
	    return null;

	int length = names.length;
	File[] files = new File[length];
	for(int i = 0; i < length; i++)
	    files[i] = new CachedFile(this, names[i]);

	return files;
    }

    /**
     * A null filter returns every child. Otherwise the filter gets this directory and the child's
     * bare name.
     */
    public File[] listFiles(FilenameFilter filter){
	File[] files = listFiles();
	if(files == null || filter == null)
	    return files;

	ArrayList v = new ArrayList();
	for(int i = 0; i < files.length; i++)
	    if(filter.accept(this, files[i].getName()))
		v.add(files[i]);

	return (File[])v.toArray(new File[0]);
    }

    /**
     * Same filtering as above, except that the filter receives the CachedFile child itself.
     */
    public File[] listFiles(FileFilter filter){
	File[] files = listFiles();
	if(files == null || filter == null)
	    return files;

	ArrayList v = new ArrayList();
	for(int i = 0; i < files.length; i++)
	    if(filter.accept(files[i]))
		v.add(files[i]);

	return (File[])v.toArray(new File[0]);
    }

    //Refresh Cache
    public void refresh(){
	// Values cached before a file changes on disk stay stale until this reset.
	can_read         = -1;
	can_write        = -1;
	is_directory     = -1;
	is_file          = -1;
	is_hidden        = -1;
	last_modified    = -1;
	length           = -1;
    }
}
