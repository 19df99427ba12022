/*
 * Lists a temporary directory through FastFile and checks each kind of listFiles filter, that
 * entries come back as CachedFile, and that listing a plain file gives null.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CachedFileTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Sorted and comma-joined so the checks do not depend on listing order, e.g.
     * "a.txt,b.java,sub".
     */
    static String names(File[] files) {
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) names[i] = files[i].getName();
        Arrays.sort(names);
        return String.join(",", names);
    }

    @Test
    public void listsWithEachKindOfFilter() throws Exception {
        JFTest.make(tmp.getRoot(), "a.txt", "b.java", "sub/");
        CachedFile dir = new FastFile(tmp.getRoot().getPath());
        File[] all = dir.listFiles();
        assertEquals("a.txt,b.java,sub", names(all));
        assertTrue(all[0] instanceof CachedFile);
        assertEquals("a.txt", names(dir.listFiles((d, name) -> d.equals(dir) && name.endsWith(".txt"))));
        assertEquals("sub", names(dir.listFiles(new DirectoryFilter())));
        // The cast picks the FileFilter overload; a null filter keeps all three entries.
        assertEquals(3, dir.listFiles((java.io.FileFilter) null).length);
        assertNull(new CachedFile(dir, "a.txt").listFiles());
    }
}
