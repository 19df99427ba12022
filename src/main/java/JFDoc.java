/*
 * Keeps the state of one directory view (the current directory, its listing, marks by file name,
 * and the cursor and page) and maps key presses onto commands that act on it. processKeyEvent
 * picks a binding table by the exact modifier set, then tries a table keyed by typed character,
 * then falls back to arrows, paging and Enter; each binding runs an inner command object. Every
 * change of directory, and every command that alters files or runs a program, goes through chdir,
 * which rebuilds fileList and markList and then repaints the frame. Page arithmetic divides by
 * filesPerLine * linesPerPage, so both must be positive before cursor keys are handled.
 */
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

class JFDoc {

    /**
     * Replaced only by chdir, which stores a FastFile built from a canonical path; relative names
     * typed in dialogs are resolved against it.
     */
    public File       currentDir;               // current directory
    /**
     * Outside a root, slots 0 and 1 hold "." and ".." and the real entries follow; cursorNumber
     * indexes this array.
     */
    protected File[]            fileList;       // files in the current directory
    /**
     * Keyed by getName(), so a mark follows a name across reloads of the same directory; a stored
     * 0 reads the same as no entry, and getFileList replaces the whole table on every read.
     */
    protected Hashtable markList = null;        // file name -> mark value
    protected JF frame;

    /**
     * Kept between 0 and fileList.length - 1 by moveCursor and chdir.
     */
    public int cursorNumber = 0;            // index of the file under the cursor
    /**
     * Always recomputed as cursorNumber / (filesPerLine * linesPerPage) rather than stepped on its
     * own.
     */
    public int pageNumber   = 0;            // page that holds the cursor
    /**
     * Starts at 0 and is not set in this class, so it must be assigned from outside before the
     * cursor moves.
     */
    public int filesPerLine;                // files shown per line
    public int linesPerPage = 1;            // lines shown per page

    /**
     * Starts in the working directory, then changes to the given one.
     *
     *  @param home directory to change to
     */
    public
    JFDoc(String home, JF frame) {
        // Assigned first because chdir ends with frame.repaint().
        this.frame = frame;

        // The fallback "." covers a missing user.dir property; this directory is what a relative
        // home is resolved against.
        currentDir = new FastFile(System.getProperty("user.dir", "."));
        try {
            // Gives chdir a previous fileList and markList to restore or carry marks from; an
            // IOException here is swallowed and chdir(home) still runs.
            getFileList();
        } catch (IOException e) {
        }
        // A null home goes to chdir(String), which does nothing, leaving the working directory
        // shown.
        chdir(home);
    }

    /**
     * Reads the current directory into fileList, with "." and ".." first
     * unless the directory is a root.
     */
     void
     getFileList() throws IOException {
        File[]        fileArray;
        int           startPos;

        // listFiles returns null when the path is not a readable directory; turning that into
        // IOException lets chdir fall back to the previous directory.
        fileArray = currentDir.listFiles();
        if (fileArray == null) {
            throw new IOException();
        } else {
            // Number of leading slots reserved for the "." and ".." entries: 0 at a root, 2
            // elsewhere.
            startPos = (JFFile.isRoot(currentDir) ? 0 : 2);
        }

        fileList = new File[fileArray.length + startPos];
        // Sized at one and a half times the entry count, e.g. 10 entries give capacity 15; this
        // new empty table is why chdir saves the old one before calling here.
        markList = new Hashtable(fileList.length * 3 / 2);

        if (!JFFile.isRoot(currentDir)) {
            // Built as children of currentDir, so their getName() is "." and "..", which the mark
            // and delete commands test for.
            fileList[0] = new FastFile(currentDir, ".");
            fileList[1] = new FastFile(currentDir, "..");
        }
        // Entries keep the order listFiles gives; no sorting is done.
        System.arraycopy(fileArray, 0, fileList, startPos, fileArray.length);
    }

    /**
     * Reads the current directory again.
     */
    public void
    reload() {
        // Passing the same path makes chdir take its same-directory branch, so the cursor stays
        // and marks are carried over.
        chdir(currentDir.getPath());
    }

    /**
     * Changes the current directory; does nothing for null.
     */
    public void
    chdir(String path) {
        if (path != null)
            chdir(new File(path));
    }

    /**
     * Changes the current directory. Staying in the same directory keeps
     * the marks; on failure the previous directory is kept.
     */
    public void
    chdir(java.io.File newDirectory) {
        // Saved before anything changes: the catch block restores directory and listing from
        // these, and the same-directory branch reads old marks from tempMarkList because
        // getFileList replaces markList.
        File         tempCurrentDir = currentDir;
        File[]       tempFileList   = fileList;
        Hashtable    tempMarkList   = markList;

        try {
            // Relative names are joined to the previous directory, and the canonical path folds
            // "." and ".." away, e.g. "/a/b" plus ".." becomes "/a".
            if (JFFile.isAbsolute(newDirectory)) {
                currentDir = new FastFile(newDirectory.getCanonicalPath());
            } else {
                currentDir = new FastFile(new File(tempCurrentDir, newDirectory.getPath()).getCanonicalPath());
            }
            // Throws when the new path cannot be listed, jumping to the catch block with
            // currentDir already replaced.
            getFileList();

            // A real move resets the view; an equal path means a reload.
            if (!tempCurrentDir.getAbsolutePath().equals(currentDir.getAbsolutePath())) {
                pageNumber = 0;

                // Default cursor: the first entry at a root, the ".." entry elsewhere.
                if (JFFile.isRoot(currentDir))
                    cursorNumber = 0;
                else
                    cursorNumber = 1;

                // put the cursor on the directory we came from, if listed
                String name_org = tempCurrentDir.getAbsolutePath();
                // Moving up from "/a/b" to "/a" finds the entry whose absolute path is "/a/b", so
                // the cursor lands on "b"; if nothing matches, the default stays.
                for (int i = cursorNumber; i < fileList.length; i++) {
                    String name_new = fileList[i].getAbsolutePath();
                    if (name_org.equals(name_new)) {
                        cursorNumber = i;
                        break;
                    }
                }
            } else {
                // Clamps in case the list shrank, e.g. cursor 9 with 5 entries left becomes 4.
                cursorNumber = Math.min(cursorNumber, fileList.length-1);

                // carry the marks over
                if (tempMarkList != null) {
                    // Only names still present and holding a nonzero mark are copied, so marks on
                    // deleted or renamed files disappear.
                    for (int i = 0; i < fileList.length; i++) {
                        Integer mark = (Integer)tempMarkList.get(fileList[i].getName());
                        if ((mark != null) && (mark.intValue() != 0)) {
                            setMark(i, mark);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // The previous directory and listing come back, so a failed change leaves the same
            // entries shown.
            currentDir = tempCurrentDir;
            fileList   = tempFileList;
        }
        // Runs on both success and failure.
        frame.repaint();
    }

    public java.io.File
    getFile(int num) {
        // Index 0 and 1 are the "." and ".." entries unless the directory is a root.
        return(fileList[num]);
    }

    public int
    getFileListLength() {
        return(fileList.length);
    }

    /**
     * Returns the mark of a file, 0 if it has none.
     */
    public int
    getMark(int fno) {
        // Looks up by the entry's name; a name with no entry counts as unmarked.
        Integer mark = (Integer)markList.get(fileList[fno].getName());
        return (mark == null ? 0 : mark.intValue());
    }

    public void
    setMark(int fno, int mark) {
        // Overwrites any previous value; storing 0 keeps the key but getMark then reports it
        // unmarked.
        markList.put(fileList[fno].getName(), new Integer(mark));
    }

    public boolean
    isMarked() {
        // Returns at the first nonzero mark, so it costs at most one pass over fileList.
        for (int i = 0; i < fileList.length; i++)
            if (getMark(i) != 0)
                return(true);

        return(false);
    }

    public int
    getMarkedNumber() {
        // Counts the same nonzero marks that isMarked looks for.
        int markCount = 0;
        for (int i = 0; i < fileList.length; i++)
            if (getMark(i) != 0)
                ++markCount;

        return(markCount);
    }

    //----------------------------------------------------------------------
    // Commands
    //----------------------------------------------------------------------
    abstract class JFCommand {
        /**
         * Every command shown here returns 0, and processKeyEvent ignores the value.
         */
        public abstract int cmd();
    }

    /**
     * Pairs a key with a command; in cmdSign keyCode holds a character rather than a key code, and
     * a null cmd still consumes the key.
     */
    class CommandList {
        int keyCode;
        JFCommand cmd;
        CommandList(int key, JFCommand cmd) {
            this.keyCode = key;
            this.cmd = cmd;
        }
    }

    //----------------------------------------------------------------------
    // Key bindings
    //----------------------------------------------------------------------
    CommandList[] cmdNormal = {
        new CommandList(KeyEvent.VK_L,         new Cmd_LogDsk()),
        new CommandList(KeyEvent.VK_Q,         new Cmd_Quit()),
        new CommandList(KeyEvent.VK_X,         new Cmd_Exec()),
        new CommandList(KeyEvent.VK_H,         new Cmd_Exec2()),
        new CommandList(KeyEvent.VK_D,         new Cmd_Delete()),
        new CommandList(KeyEvent.VK_K,         new Cmd_MkDir()),
        new CommandList(KeyEvent.VK_R,         new Cmd_Rename()),
        new CommandList(KeyEvent.VK_C,         new Cmd_Copy()),
        new CommandList(KeyEvent.VK_M,         new Cmd_Move()),
        new CommandList(KeyEvent.VK_ESCAPE,    new Cmd_Exit()),
        new CommandList(KeyEvent.VK_BACK_SLASH,new Cmd_RootDir()),
        new CommandList(KeyEvent.VK_BACK_SPACE,new Cmd_ParentDir()),
        new CommandList(KeyEvent.VK_SPACE,     new Cmd_Mark()),
        new CommandList(KeyEvent.VK_HOME,      new Cmd_MarkAll()),
    };

    // matched against the typed character, not the key code
    CommandList[] cmdSign = {
        new CommandList(KeyEvent.VK_BACK_SLASH,new Cmd_RootDir()),
        new CommandList(KeyEvent.VK_PERIOD,    new Cmd_Reload()),
        new CommandList('*',                   null),
        new CommandList('<',                   new Cmd_CursorFirst()),
        new CommandList('>',                   new Cmd_CursorLast()),
    };

    /**
     * Shift variants: X and H run through the shell flag, Home inverts marks instead of marking
     * all, and Up/Down page.
     */
    CommandList[] cmdShift = {
        new CommandList(KeyEvent.VK_L,         new Cmd_LogDsk()),
        new CommandList(KeyEvent.VK_Q,         new Cmd_Quit()),
        new CommandList(KeyEvent.VK_X,         new Cmd_Shell()),
        new CommandList(KeyEvent.VK_H,         new Cmd_Shell2()),
        new CommandList(KeyEvent.VK_ESCAPE,    new Cmd_Exit()),
        new CommandList(KeyEvent.VK_BACK_SLASH,new Cmd_RootDir()),
        new CommandList(KeyEvent.VK_BACK_SPACE,new Cmd_ParentDir()),
        new CommandList(KeyEvent.VK_SPACE,     new Cmd_Mark()),
        new CommandList(KeyEvent.VK_HOME,      new Cmd_InvMark()),
        new CommandList(KeyEvent.VK_UP,        new Cmd_PageUp()),
        new CommandList(KeyEvent.VK_DOWN,      new Cmd_PageDown()),
    };

    /**
     * Ctrl+E, S, D and X move the cursor up, left, right and down, the same as the arrow keys.
     */
    CommandList[] cmdCtrl = {
        new CommandList(KeyEvent.VK_L,         new Cmd_LogDsk()),
        new CommandList(KeyEvent.VK_Q,         new Cmd_Quit()),
        new CommandList(KeyEvent.VK_ESCAPE,    new Cmd_Exit()),
        new CommandList(KeyEvent.VK_BACK_SLASH,new Cmd_RootDir()),
        new CommandList(KeyEvent.VK_BACK_SPACE,new Cmd_ParentDir()),
        new CommandList(KeyEvent.VK_SPACE,     new Cmd_Mark()),
        new CommandList(KeyEvent.VK_E,         new Cmd_Up()),
        new CommandList(KeyEvent.VK_S,         new Cmd_Left()),
        new CommandList(KeyEvent.VK_D,         new Cmd_Right()),
        new CommandList(KeyEvent.VK_X,         new Cmd_Down()),
    };

    /**
     * Only directory, mark and exit bindings.
     */
    CommandList[] cmdCtrlShift = {
        new CommandList(KeyEvent.VK_L,         new Cmd_LogDsk()),
        new CommandList(KeyEvent.VK_Q,         new Cmd_Quit()),
        new CommandList(KeyEvent.VK_ESCAPE,    new Cmd_Exit()),
        new CommandList(KeyEvent.VK_BACK_SLASH,new Cmd_RootDir()),
        new CommandList(KeyEvent.VK_BACK_SPACE,new Cmd_ParentDir()),
        new CommandList(KeyEvent.VK_SPACE,     new Cmd_Mark()),
    };

    //----------------------------------------------------------------------
    // Dispatches a key press to the table for its modifiers, then to the
    // character table, then to cursor movement and Enter.
    //----------------------------------------------------------------------
    public boolean
    processKeyEvent(KeyEvent e) {
        // Only KEY_PRESSED is handled; typed and released events return false so the caller can
        // pass them on.
        if (e.getID() != KeyEvent.KEY_PRESSED) {
            return(false);
        }
        int keyChar, keyCode = e.getKeyCode();

        // The modifier set must match exactly, e.g. Alt+Shift hits no case and goes straight to
        // the character table; in each table the first entry with a matching key code wins and
        // returns true even when its cmd is null.
        switch (e.getModifiers()) {
        case KeyEvent.SHIFT_MASK:
            for (int i = 0; i < cmdShift.length; i++)
                if (keyCode == cmdShift[i].keyCode) {
                    if (cmdShift[i].cmd != null)
                        cmdShift[i].cmd.cmd();
                    return(true);
                }
            break;
        case KeyEvent.CTRL_MASK:
            for (int i = 0; i < cmdCtrl.length; i++)
                if (keyCode == cmdCtrl[i].keyCode) {
                    if (cmdCtrl[i].cmd != null)
                        cmdCtrl[i].cmd.cmd();
                    return(true);
                }
            break;
        case KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK:
            for (int i = 0; i < cmdCtrlShift.length; i++)
                if (keyCode == cmdCtrlShift[i].keyCode) {
                    if (cmdCtrlShift[i].cmd != null)
                        cmdCtrlShift[i].cmd.cmd();
                    return(true);
                }
            break;
        case 0:
            for (int i = 0; i < cmdNormal.length; i++)
                if (keyCode == cmdNormal[i].keyCode) {
                    if (cmdNormal[i].cmd != null)
                        cmdNormal[i].cmd.cmd();
                    return(true);
                }
            break;
        }

        // Reached when no modifier table matched, whatever the modifiers, so a Shift press whose
        // key code is not in cmdShift can still fire a character command such as '<' or '>'.
        keyChar = e.getKeyChar();

        for (int i = 0; i < cmdSign.length; i++) {
            // Both sides are cast to char, so VK_PERIOD (0x2E) matches '.' and VK_BACK_SLASH
            // (0x5C) matches '\\'.
            if ((char)keyChar == (char)cmdSign[i].keyCode) {
                if (cmdSign[i].cmd != null)
                    cmdSign[i].cmd.cmd();
                return (true);
            }
        }

        // Keys left over from both tables: arrows and paging go to moveCursor, Enter to
        // processEnter, and anything else returns false.
        switch (keyCode) {
        case KeyEvent.VK_UP:
        case KeyEvent.VK_DOWN:
        case KeyEvent.VK_RIGHT:
        case KeyEvent.VK_LEFT:
        case KeyEvent.VK_PAGE_UP:
        case KeyEvent.VK_PAGE_DOWN:
            moveCursor(keyCode);
            break;
        case KeyEvent.VK_ENTER:
            processEnter();
            break;
        default:
            return(false);
        }
        return(true);
    }

    // Files are laid out in columns: up/down step by one file,
    // left/right step by a whole line.
    void
    moveCursor(int key) {
        // Saved so the frame is repainted only when cursor or page actually changed.
        int oldPageNumber  = pageNumber;
        int oldCursorPos = cursorNumber;
        // One page holds filesPerLine * linesPerPage entries; for example 4 per line and 5 lines
        // give 20 entries per page.
        int  filesPerPage = filesPerLine * linesPerPage;

        switch (key) {
        case KeyEvent.VK_PAGE_UP:
            // Clamps instead of wrapping, e.g. 20 per page with cursor 7 gives -13, clamped to 0.
            cursorNumber -= filesPerPage;
            if (cursorNumber < 0) {
                cursorNumber = 0;
            }
            break;
        case KeyEvent.VK_PAGE_DOWN:
            cursorNumber += filesPerPage;
            // Clamps to the last entry, e.g. 30 entries with cursor 25 gives 45, clamped to 29.
            if (cursorNumber >= fileList.length) {
                cursorNumber = fileList.length - 1;
            }
            break;
        case KeyEvent.VK_LEFT:
            // Left and right jump one line of filesPerLine entries and clamp at either end without
            // wrapping.
            cursorNumber -= filesPerLine;
            if (cursorNumber < 0) {
                cursorNumber = 0;
            }
            break;
        case KeyEvent.VK_UP:
            --cursorNumber;
            if (cursorNumber < 0) {
                // Up wraps from the first entry to the last, and Down wraps from the last to the
                // first.
                cursorNumber = fileList.length - 1;
            }
            break;
        case KeyEvent.VK_RIGHT:
            cursorNumber += filesPerLine;
            if (cursorNumber >= fileList.length) {
                cursorNumber = fileList.length - 1;
            }
            break;
        case KeyEvent.VK_DOWN:
            ++cursorNumber;
            if (cursorNumber >= fileList.length) {
                cursorNumber = 0;
            }
            break;
        }
        // E.g. cursor 45 with 20 per page gives page 2.
        pageNumber = cursorNumber / filesPerPage;
        if ((oldPageNumber != pageNumber) || (oldCursorPos != cursorNumber))
            frame.repaint(0);
    }

    void
    processEnter() {
        File dir;

        // Only directories react: "." re-reads the same directory, keeping cursor and marks, and
        // ".." moves to the parent with the cursor on the directory just left.
        dir = fileList[cursorNumber];
        if (dir.isDirectory())
            chdir(dir);
    }

    public void
    exit(int code) {
        frame.exit(code);
    }

    //----------------------------------------------------------------------
    // Runs a command through JFexec in the current directory
    //----------------------------------------------------------------------
    int
    exec(String execFile, boolean isShellFlag) {
        // Builds "JFexec <dir> [-sh ] <command>"; e.g. directory "/my docs" and command "ls" give
        // JFexec "/my docs" ls.
        StringBuffer cmdStr = new StringBuffer();
        // Quotes are added only when the directory path contains a space.
        int idx = currentDir.getPath().indexOf(' ');

        cmdStr.append("JFexec ");

        if (idx != -1)
            cmdStr.append('"');

        // Appending the File uses its toString, which is its path.
        cmdStr.append(currentDir);

        if (idx != -1)
            cmdStr.append('"');

        cmdStr.append(' ');

        if (isShellFlag)
            cmdStr.append("-sh ");

        cmdStr.append(execFile);
        // The listing is re-read afterwards so files the command created or removed show up.
        JFExec.exec(cmdStr.toString());
        reload();
        return(0);
    }

    //----------------------------------------------------------------------
    // Command classes
    //----------------------------------------------------------------------

    // -- -- -- -- cursor movement -- -- -- --
    class Cmd_PageUp    extends JFCommand { public int cmd() {moveCursor(KeyEvent.VK_PAGE_UP); return(0);}}
    /**
     * Each of these wrappers lets a key table entry reuse moveCursor with a fixed key code.
     */
    class Cmd_PageDown  extends JFCommand { public int cmd() {moveCursor(KeyEvent.VK_PAGE_DOWN); return(0);}}
    class Cmd_Left      extends JFCommand { public int cmd() {moveCursor(KeyEvent.VK_LEFT); return(0);}}
    class Cmd_Right     extends JFCommand { public int cmd() {moveCursor(KeyEvent.VK_RIGHT); return(0);}}
    class Cmd_Up        extends JFCommand { public int cmd() {moveCursor(KeyEvent.VK_UP); return(0);}}
    class Cmd_Down      extends JFCommand { public int cmd() {moveCursor(KeyEvent.VK_DOWN); return(0);}}
    class Cmd_CursorFirst extends JFCommand {
        public int cmd() {
            // Jumps straight to the first entry and page 0 without going through moveCursor.
            cursorNumber = 0;
            pageNumber = 0;
            frame.repaint(0);
            return(0);
        }
    }
    class Cmd_CursorLast extends JFCommand {
        public int cmd() {
            // E.g. 45 entries at 20 per page put the cursor on 44 and the page at 2.
            cursorNumber = getFileListLength()-1;
            pageNumber = cursorNumber / (filesPerLine * linesPerPage);
            frame.repaint(0);
            return(0);
        }
    }

    // -- -- -- -- exit -- -- -- --
    class Cmd_Exit extends JFCommand {
        public int  cmd() {
            // asks for confirmation first
            OkCancelDlg dlg = new OkCancelDlg(frame, "Exit", "終了しますか。");
            dlg.show();
            // Exits only when the dialog's ret is true; otherwise the view is left as it was.
            if (dlg.ret)
                exit(0);
            return(0);
        }
    }
    class Cmd_Quit extends JFCommand {
        public int  cmd() {
            // Exits at once, with no confirmation dialog.
            exit(0);
            return(0);
        }
    }

    // -- -- -- -- directory change -- -- -- --
    class Cmd_LogDsk extends JFCommand {
        public int  cmd() {
            InputDlg dlg = new InputDlg(frame, "LogDsk", "ディレクトリ名を入力してください。",
                                        InputDlg.DIRECTORY);
            dlg.show();
            // null data means the dialog was cancelled; an empty entry re-reads the current
            // directory, and anything else goes to chdir, which resolves relative names against
            // currentDir.
            if (dlg.data != null) {
                if (dlg.data.length() == 0) {
                    reload();
                } else {
                    chdir(dlg.data);
                }
            }
            return(0);
        }
    }

    class Cmd_Reload    extends JFCommand {
        public int  cmd() {
            reload();
            return(0);
        }
    }

    class Cmd_ParentDir extends JFCommand {
        public int  cmd() {
            // At a root getParent returns null, and chdir(String) then does nothing.
            chdir(currentDir.getParent());
            return(0);
        }
    }

    class Cmd_RootDir   extends JFCommand {
        public int  cmd() {
            // chdir turns the separator string into a canonical path before reading it.
            chdir(File.separator);
            return(0);
        }
    }

    // -- -- -- -- delete -- -- -- --
    class Cmd_Delete    extends JFCommand {
        public int  cmd() {
            String files;

            // Marked files take priority over the cursor; the "." and ".." refusal applies only
            // when nothing is marked.
            if (isMarked()) {
                files = "マークファイル";
            } else {
                files = fileList[cursorNumber].getName();

                if (files.equals("..") || files.equals("."))
                    return(0);

                // The cursor case puts the file name and a space before the fixed prompt text; the
                // marked case uses a fixed label in its place.
                files += " ";
            }

            files += "を削除してもいいですか。";

            OkCancelDlg dlg =
                new OkCancelDlg(frame, "Delete",
                            files);

            dlg.show();
            if (!dlg.ret)
                return(0);

            // Directories go through JFFile.rmdir and plain files through File.delete, for each
            // marked entry.
            if (isMarked()) {
                for (int i = 0; i < fileList.length; i++) {
                    if (getMark(i) != 0) {
                        File file = fileList[i];
                        if (file.isDirectory())
                            JFFile.rmdir(file);
                        else
                            file.delete();
                    }
                }
            } else {
                File file = fileList[cursorNumber];
                if (file.isDirectory())
                    JFFile.rmdir(file);
                else
                    file.delete();
            }

            // Re-reads the same directory, so marks on names that survived stay set.
            reload();
            return(0);
        }
    }

    // -- -- -- -- copy -- -- -- --
    class Cmd_Copy      extends JFCommand {
        public int  cmd() {
            String fileName = fileList[cursorNumber].getName();
            // Only ".." is refused, and only when nothing is marked.
            if (!isMarked() && fileName.equals("..")) {
                return(0);
            }

            InputDlg dlg = new InputDlg(frame, "Copy", "コピー先のディレクトリ名を入力してください。",
                                        InputDlg.DIRECTORY);
            dlg.show();
            if (dlg.data == null)
                return(0);

            // An empty entry copies nothing, but the listing is still re-read below.
            if (dlg.data.length() != 0) {
                File dest;
                File newPath = new File(dlg.data);

                // relative names are taken from the current directory
                if (JFFile.isAbsolute(newPath)) {
                    dest = newPath;
                } else {
                    dest = new File(currentDir, dlg.data);
                }

                // Every marked entry is copied into dest; with no marks only the cursor entry is.
                if (isMarked()) {
                    int i = 0;
                    for (i = 0; i < fileList.length; i++) {
                        if (getMark(i) != 0) {
                            File targetfile = fileList[i];
                            if (targetfile.isDirectory()) {
                                JFFile.copyDir(targetfile, dest);
                            } else {
                                JFFile.copyFileToDir(targetfile, dest);
                            }
                        }
                    }
                } else {
                    File targetfile = fileList[cursorNumber];
                    if (targetfile.isDirectory()) {
                        JFFile.copyDir(targetfile, dest);
                    } else {
                        JFFile.copyFileToDir(targetfile,  dest);
                    }
                }
            }

            reload();

            return(0);
        }
    }

    // -- -- -- -- move -- -- -- --
    class Cmd_Move      extends JFCommand {
        public int  cmd() {
            String fileName = fileList[cursorNumber].getName();
            // Unlike copy, both "." and ".." are refused when nothing is marked.
            if (!isMarked() && (fileName.equals("..") || fileName.equals("."))) {
                return(0);
            }

            InputDlg dlg =
                new InputDlg(frame, "Move",
                             "移動先のディレクトリ名を入力してください。",
                             InputDlg.DIRECTORY);
            dlg.show();
            if (dlg.data == null)
                return(0);

            // An empty entry moves nothing, but the listing is still re-read below.
            if (dlg.data.length() != 0) {
                File dest;
                File newPath = new File(dlg.data);

                // relative names are taken from the current directory
                if (JFFile.isAbsolute(newPath)) {
                    dest = newPath;
                } else {
                    dest = new File(currentDir, dlg.data);
                }

                // Every marked entry is moved into dest; with no marks only the cursor entry is.
                if (isMarked()) {
                    int i = 0;

                    for (i = 0; i < fileList.length; i++) {
                        if (getMark(i) != 0) {
                            File targetfile = fileList[i];
                            if (targetfile.isDirectory()) {
                                JFFile.moveDir(targetfile, dest);
                            } else {
                                JFFile.moveFileToDir(targetfile, dest);
                            }
                        }
                    }
                } else {
                    File targetfile = fileList[cursorNumber];
                    if (targetfile.isDirectory()) {
                        JFFile.moveDir(targetfile, dest);
                    } else {
                        JFFile.moveFileToDir(targetfile, dest);
                    }
                }
            }

            reload();

            return(0);
        }
    }

    // -- -- -- -- rename -- -- -- --
    class Cmd_Rename    extends JFCommand {
        public int  cmd() {
            String fileName = fileList[cursorNumber].getName();
            InputDlg dlg = new InputDlg(frame, "Rename",
                                        "新しいファイル名を入力してください。",
                                        fileName,
                                        InputDlg.FILE);

            dlg.show();
            // Acts only on a non-empty name that differs from the current one; the new name is
            // taken relative to currentDir.
            if ((dlg.data != null) &&
                (dlg.data.length() != 0) &&
                (!dlg.data.equals(fileName))) {
                File dest = new File(currentDir, dlg.data);
                fileList[cursorNumber].renameTo(dest);

                // Re-reads the directory; a mark on the old name does not follow the file to its
                // new name.
                reload();
            }
            return(0);
        }
    }

    // -- -- -- -- make directory -- -- -- --
    class Cmd_MkDir     extends JFCommand {
        public int  cmd() {
            InputDlg dlg = new InputDlg(frame, "MkDir",
                                        "作成するディレクトリ名を入力してください。",
                                        InputDlg.DIRECTORY);
            dlg.show();
            if ((dlg.data == null) || (dlg.data.length() == 0))
                return(0);

            File newDir = new File(dlg.data);
            // relative names are taken from the current directory
            if (!JFFile.isAbsolute(newDir)) {
                newDir = new File(currentDir, newDir.getPath());
            }

            // mkdirs also creates missing parents, e.g. "a/b/c" creates a, a/b and a/b/c.
            newDir.mkdirs();
            reload();
            return(0);
        }
    }

    class Cmd_RmDir     extends JFCommand {
        public int  cmd() {
            return(0);
        }
    }

    // -- -- -- -- marks -- -- -- --
    class Cmd_Mark      extends JFCommand {
        public int  cmd() {
            // Toggles the cursor entry's mark except on "." and ".."; the cursor then always moves
            // down, wrapping to the top after the last entry.
            String fileName = fileList[cursorNumber].getName();
            if (!fileName.equals("..") && !fileName.equals(".")) {
                if (getMark(cursorNumber) == 0)
                    setMark(cursorNumber, 1);
                else
                    setMark(cursorNumber, 0);
            }

            moveCursor(KeyEvent.VK_DOWN);
            return(0);
        }
    }

    // marks every file, or clears all marks if any are set
    class Cmd_MarkAll   extends JFCommand {
        public int  cmd() {
            // Marks every entry, or clears all marks if any entry is marked.
            int mark = 1;

            if (isMarked())
                mark = 0;

             for (int i = 0; i < fileList.length; i++) {
                String fileName = fileList[i].getName();
                if (fileName.equals("..") || fileName.equals(".")) {
                    // The dot entries are always set to 0, so they never count as marked.
                    setMark(i, 0);
                }
                else {
                    setMark(i, mark);
                }
             }
            frame.repaint(0);

            return(0);
        }
    }

    class Cmd_InvMark   extends JFCommand {
        public int  cmd() {
            // Flips every mark except on the dot entries, which are skipped.
            for (int i = 0; i < fileList.length; i++) {
                String fileName = fileList[i].getName();
                if (fileName.equals("..") || fileName.equals(".")) {
                    continue;
                }
                if (getMark(i) == 0)
                    setMark(i, 1);
                else
                    setMark(i, 0);
            }

            frame.repaint(0);
            return(0);
        }
    }

    // -- -- -- -- external commands -- -- -- --
    class Cmd_Exec      extends JFCommand {

        public int  cmd() {
            // The dialog is prefilled with the name of the entry under the cursor.
            InputDlg dlg = new InputDlg(frame, "Exec",
                                        "コマンドを入力してください。", fileList[cursorNumber].getName(),
                                        InputDlg.COMMAND);
            dlg.show();

            if ((dlg.data == null) ||
                (dlg.data.length() == 0)) {
                return(0);
            }

            // Runs without the shell flag; the directory is re-read afterwards by exec.
            exec(dlg.data, false);
            return(0);
        }
    }

    // same as Cmd_Exec, without the file name prefilled
    class Cmd_Exec2       extends JFCommand {

        public int  cmd() {
            // Same as Cmd_Exec, but the dialog starts empty.
            InputDlg dlg = new InputDlg(frame, "Exec",
                                    "コマンドを入力してください。", InputDlg.COMMAND);

            dlg.show();
            if ((dlg.data == null) ||
                (dlg.data.length() == 0)) {
                return(0);
            }

            exec(dlg.data, false);
            return(0);
        }
    }

    class Cmd_Shell     extends JFCommand {

        public int  cmd() {

            // The dialog is prefilled with the cursor entry's name, and the command runs with the
            // shell flag.
            InputDlg dlg = new InputDlg(frame, "Shell",
                                        "コマンドを入力してください。",
                                        fileList[cursorNumber].getName(),
                                        InputDlg.COMMAND);

            dlg.show();
            if ((dlg.data == null) ||
                (dlg.data.length() == 0)) {
                return(0);
            }

            // true makes exec insert "-sh " before the command.
            exec(dlg.data, true);

            return(0);
        }
    }

    class Cmd_Shell2     extends JFCommand {

        public int  cmd() {

            // Shell variant with an empty dialog.
            InputDlg dlg = new InputDlg(frame, "Shell",
                                    "コマンドを入力してください。", InputDlg.COMMAND);

            dlg.show();
            if ((dlg.data == null) ||
                (dlg.data.length() == 0)) {
                return(0);
            }

            exec(dlg.data, true);

            return(0);
        }
    }

    class Cmd_Edit      extends JFCommand {
        public int  cmd() {
            return(0);
        }
    }

    class Cmd_View      extends JFCommand {
        public int  cmd() {
            return(0);
        }
    }

    class Cmd_Pack      extends JFCommand {
        public int  cmd() {
            return(0);
        }
    }

    class Cmd_Unpack    extends JFCommand {
        public int  cmd() {
            return(0);
        }
    }
}
