/*
 * Calls the static helpers of JFFile on files in a temporary folder. It covers copying a file onto
 * itself, copying and moving whole trees, removing trees, splitting names into base and extension,
 * and telling absolute and root paths apart.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JFFileTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copyFileRefusesToCopyOntoItself() throws Exception {
        File dir = tmp.getRoot();
        JFTest.make(dir, "a");
        File a = new File(dir, "a");
        // "./a" names the same file as a; the copy must be refused, and the content make wrote,
        // the file's own name, must be left whole.
        assertFalse(JFFile.copyFile(a, new File(dir, "./a")));
        assertEquals("a", new String(Files.readAllBytes(a.toPath())));
    }

    @Test
    public void copyDirCreatesMissingDestination() throws Exception {
        File dir = tmp.getRoot();
        JFTest.make(dir, "tree/a", "tree/sub/b");
        // The destination new/place does not exist yet; the tree lands inside it as new/place/tree
        // and the source stays.
        assertTrue(JFFile.copyDir(new File(dir, "tree"), new File(dir, "new/place")));
        assertTrue(new File(dir, "new/place/tree/a").isFile());
        assertTrue(new File(dir, "new/place/tree/sub/b").isFile());
        assertTrue(new File(dir, "tree/sub/b").isFile());
    }

    @Test
    public void moveDirMovesTheTree() throws Exception {
        File dir = tmp.getRoot();
        JFTest.make(dir, "tree/sub/b", "dest/");
        assertTrue(JFFile.moveDir(new File(dir, "tree"), new File(dir, "dest")));
        assertTrue(new File(dir, "dest/tree/sub/b").isFile());
        assertFalse(new File(dir, "tree").exists());
    }

    @Test
    public void rmdirRemovesTreeAndRefusesFiles() throws Exception {
        File dir = tmp.getRoot();
        JFTest.make(dir, "tree/a", "tree/sub/b", "file");
        assertTrue(JFFile.rmdir(new File(dir, "tree")));
        assertFalse(new File(dir, "tree").exists());
        // A plain file is not a directory, so rmdir returns false and leaves it in place.
        assertFalse(JFFile.rmdir(new File(dir, "file")));
        assertTrue(new File(dir, "file").exists());
    }

    @Test
    public void baseAndExtensionNames() throws Exception {
        File dir = tmp.getRoot();
        JFTest.make(dir, "d.x/");
        assertEquals("a.tar", JFFile.getBaseName(new File(dir, "a.tar.gz")));
        assertEquals(".gz", JFFile.getExtName(new File(dir, "a.tar.gz")));
        // A leading dot starts no extension, and a directory such as d.x has none either.
        assertEquals(".profile", JFFile.getBaseName(new File(dir, ".profile")));
        assertEquals("", JFFile.getExtName(new File(dir, ".profile")));
        assertEquals("d.x", JFFile.getBaseName(new File(dir, "d.x")));
        assertEquals("", JFFile.getExtName(new File(dir, "d.x")));
    }

    @Test
    public void absoluteAndRootPaths() throws Exception {
        assertTrue(JFFile.isAbsolute(new File("/x")));
        // A drive-letter path counts as absolute here whatever the platform.
        assertTrue(JFFile.isAbsolute(new File("C:x")));
        assertFalse(JFFile.isAbsolute(new File("x")));
        assertTrue(JFFile.isRoot(new File("/")));
        // Eight .. steps reach the root as long as the temporary folder lies fewer than eight
        // levels deep.
        assertTrue(JFFile.isRoot(new File(tmp.getRoot(), "../../../../../../../..")));
        assertFalse(JFFile.isRoot(tmp.getRoot()));
    }
}
