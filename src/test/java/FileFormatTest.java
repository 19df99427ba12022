/*
 * Formats files of chosen sizes, and a directory, with FileFormat and checks that each line is
 * exactly getLength wide, that names are cut to their field, and how each size mode writes a size.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileFormatTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * setLength gives the file its size without writing any data.
     */
    File sized(String name, long length) throws Exception {
        File f = new File(tmp.getRoot(), name);
        RandomAccessFile raf = new RandomAccessFile(f, "rw");
        raf.setLength(length);
        raf.close();
        return f;
    }

    @Test
    public void lineIsAsWideAsGetLengthAndNamesAreCut() throws Exception {
        File f = sized("a-rather-long-name.txt", 5);
        FileFormat ff = new FileFormat();
        assertEquals(38, ff.getLength());
        assertEquals(38, ff.format(f).length());
        // The name is cut to twelve characters and the size 5 is right-aligned in its field.
        assertTrue(ff.format(f).startsWith("a-rather-lon          5 "));
        FileFormat wide = new FileFormat(3, 0, 10, 8, 2, FileFormat.SIZE_FULL);
        assertEquals(wide.getLength(), wide.format(f).length());
        assertTrue(wide.format(f).matches("a-r \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d __"));
    }

    @Test
    public void directoriesShowDir() throws Exception {
        File d = tmp.newFolder("d");
        assertEquals(" <DIR>", new FileFormat(0, 5, 0, 0, 0, FileFormat.SIZE_FULL).format(d));
        // SIZE_COMMA stretches the directory mark across the wider field.
        assertEquals("  <  DIR  >", new FileFormat(0, 10, 0, 0, 0, FileFormat.SIZE_COMMA).format(d));
    }

    @Test
    public void sizeTypes() throws Exception {
        File big = sized("big", 1234567);
        assertEquals("  1,234,567", new FileFormat(0, 10, 0, 0, 0, FileFormat.SIZE_COMMA).format(big));
        // SIZE_FULL keeps only the first five digits of 1234567 in a five-wide field.
        assertEquals(" 12345", new FileFormat(0, 5, 0, 0, 0, FileFormat.SIZE_FULL).format(big));
        FileFormat auto = new FileFormat(0, 6, 0, 0, 0, FileFormat.SIZE_AUTO);
        // SIZE_AUTO leaves 1024 as bytes, shows 1536 as 1.5K, and shows 1234567, about 1.18 times
        // 1048576, as 1.2M.
        assertEquals("   1024", auto.format(sized("k", 1024)));
        assertEquals("   1.5K", auto.format(sized("k2", 1536)));
        assertEquals("   1.2M", auto.format(big));
    }
}
