/*
 * Static helpers for file work: path tests, byte-by-byte file copy, recursive copy, move and
 * delete of directory trees, and splitting a name into base and extension. copyDir and moveDir
 * walk a tree, recursing into subdirectories and handing each file to copyFileToDir or
 * moveFileToDir, and copyFileToDir ends in copyFile. Failures come back as false rather than as
 * exceptions, except that isRoot passes on an IOException. The tree walks keep going past a failed
 * entry and AND the results, so one failure makes the whole call return false, and moveDir and
 * rmdir remove a source directory only when every entry inside it succeeded.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 *   JFexplorer ファイル操作関連class
 */
public class JFFile {
    public static final int COPY_NEW = 1;
    public static final int COPY_RENAME = 2;
    public static final int COPY_OLD = 3;
    public static final int COPY_NOTCOPY = 4;
    public static final int COPY_SAMETIME = 5;
    public static final int COPY_OVERWRITE = 6;


    /**  JFFile.isAbsolute()  */
    public static boolean isAbsolute (File f) {
        String path = f.getPath();

        // Upper-casing lets a lower-case drive letter pass the test below, so "c:foo" gives 'C'
        // with ':' at index 1 and counts as absolute.
        char c = Character.toUpperCase (path.charAt (0));

        // Any one of three tests is enough: the platform's own check, a leading separator, or a
        // drive letter followed by a colon.
        if (f.isAbsolute() ||
            c == File.separatorChar  ||
            ('A' <= c && c <= 'Z' && path.indexOf (':') == 1))
            return true;
        else
            return false;
    }


    /**  JFFile.isRoot()  */
    public static boolean isRoot (File f) throws IOException {
        // 正規パスに親が無ければルートとみなす
        String parent = new File (f.getCanonicalPath()).getParent();

        // On Unix "/" has no parent and is a root, while "/tmp" has parent "/" and is not.
        if (parent == null)
            return true;
        else
            return false;
    }


    /**  JFFile.copyFile()  */
    public static boolean copyFile (File from, File to) {
        int len;
        // A 5000-byte file is read as 2048, 2048 and 904 bytes, then read returns -1.
        byte buf[] = new byte [2048];


        // コピー先とコピーもとが同じなら処理しない
        try {
            // Comparing canonical paths catches "a/../b.txt" against "b.txt"; without it, opening
            // the output would truncate the very file about to be read.
            if (new File (from.getCanonicalPath()).equals (new File (to.getCanonicalPath())))
                return false;
        }
        catch (IOException e) {
            return false;
        }


        FileInputStream in = null;
        FileOutputStream out;

        // If the input cannot be opened, in stays null; if only the output fails, in is open and
        // gets closed below.
        try {
            in = new FileInputStream (from);
            out = new FileOutputStream (to);
        }
        catch (FileNotFoundException e) {
            close (in);
            return false;
        }



        try {
            while (true) {
                if ((len = in.read (buf, 0, buf.length)) != -1)
                    out.write (buf, 0, len);
                else
                    break;
            }
        }
        catch (IOException e) {
            close (in);
            close (out);
            return false;
        }


        // An error while closing counts as a failed copy, but the target keeps whatever was
        // written.
        try {
            in.close();
            out.close();
        }
        catch (IOException e) {
            close (out);
            return false;
        }


        try {
            // コピーが成功した上でのsetLastModified()  失敗しても問題なし
            to.setLastModified (from.lastModified());
        } catch (NoSuchMethodError e) {
        }

        return true;
    }


    /**  Closes a stream of a failed copy; an error in closing changes nothing.  */
    private static void close (java.io.Closeable c) {
        try {
            if (c != null)
                c.close();
        }
        catch (IOException e) {
        }
    }


    /**  JFFile.copyFileToDir()  */
    public static boolean copyFileToDir (File from, File dest) {
        // ex.) TEXT\a.txt ==> HTML\a.txt

        // 宛先が存在しなければ作る
        if (!dest.exists())
            dest.mkdirs();


        // An existing target of the same name is replaced, since copyFile opens it for writing
        // from the start.
        File to = new File (dest, from.getName());

        if (to.exists())  {
        }

        return copyFile (from, to);
    }


    /**  JFFile.copyDir()  */
    public static boolean copyDir (File from, File dest) {
        // The source directory's own name is created under dest, so copyDir("src/lib", "out")
        // fills "out/lib".
        File to = new File (dest, from.getName());
        String flist[];
        boolean ret = true;

        // The listing is taken before the target is made, so a target inside the source is not
        // copied into itself.
        flist = from.list();


        // An existing target directory is merged into rather than rejected.
        if (!to.exists())
            if (!to.mkdirs())
                return false;

        // ディレクトリを読めなければ失敗
        if (flist == null)
            return false;

        for (int i=0; i<flist.length; i++) {
            File f = new File (from, flist[i]);
            if (f.isDirectory())
                ret &= copyDir (f, to);
            else
                ret &= copyFileToDir (f, to);
        }

        return ret;
    }


    /**  JFFile.moveFileToDir()  */
    public static boolean moveFileToDir (File from, File dest) {
        // ex.) TEXT\a.txt ==> HTML\a.txt

        // 宛先が存在しなければ作る
        if (!dest.exists())
            dest.mkdirs();


        File to = new File (dest, from.getName());

        if (to.exists())  {
        }

        return from.renameTo (to);
    }


    /**  JFFile.moveDir()  */
    public static boolean moveDir (File from, File dest) {
        File to = new File (dest, from.getName());
        String flist[];
        boolean ret = true;


        // Renaming moves the whole tree at once; only when File.renameTo fails, for instance
        // across file systems, are entries moved one by one.
        if (from.renameTo (to))
            return true;

        // A link that cannot be renamed is not followed, so the directory it points to stays.
        if (Files.isSymbolicLink (from.toPath()))
            return false;


        flist = from.list();


        if (!to.exists())
            if (!to.mkdirs())
                return false;

        // ディレクトリを読めなければ失敗
        if (flist == null)
            return false;

        for (int i=0; i<flist.length; i++) {
            File f = new File (from, flist[i]);

            if (f.isDirectory())
                ret &= moveDir (f, to);
            else
                ret &= moveFileToDir (f, to);
        }

        // The source is deleted only after all its entries moved, and delete fails while anything
        // is still inside.
        if (ret)
            ret &= from.delete();

        return ret;
    }


    /**  JFFile.rmdir()  */
    public static boolean rmdir (File dir) {
        String flist[];


        // ディレクトリでなければ失敗
        if (!dir.isDirectory())
            return false;

        // A link to a directory is removed as the link alone, so nothing outside the tree goes.
        if (Files.isSymbolicLink (dir.toPath()))
            return dir.delete();


        flist = dir.list();

        // ディレクトリを読めなければ失敗
        if (flist == null)
            return false;

        boolean ret = true;
        for (int i=0; i<flist.length; i++) {
            File f = new File (dir, flist[i]);

            if (f.isDirectory())
                ret &= rmdir (f);
            else
                ret &= f.delete();
        }


        // Deletion fails while the directory still holds entries, so it is tried only when all of
        // them went.
        if (ret)
            ret &= dir.delete();

        return ret;
    }


    /**  JFFile.getBaseName()  */
    public static String getBaseName (File f) {
        String name = f.getName();
        int pos;

        if (f.isDirectory())
            return name;
        else
            if (((pos = name.lastIndexOf ('.')) == -1) || pos == 0)
                return name;
            else
                return name.substring (0, pos);
    }


    /**  JFFile.getExtName()  */
    public static String getExtName (File f) {
        String name = f.getName();
        int pos;

        // The extension keeps its dot, so "a.tar.gz" gives ".gz"; directories never have one.
        if (f.isDirectory())
            return "";
        else
            if (((pos = name.lastIndexOf ('.')) == -1) || pos == 0)
                return "";
            else
                return name.substring (pos);
    }
}
