import java.io.File;
import java.io.FileFilter;

/**
 * FileFilter that accepts directories only; used by directory-only completion.
 */
public class DirectoryFilter implements FileFilter{
    public boolean accept(File file){
	// File.isDirectory is false for a path that does not exist, so missing entries are rejected as
	// well.
	return file.isDirectory();
    }
}
