/*
 * Each test opens a JF window on a fresh directory and waits until the document has computed its
 * layout. It then presses keys by handing KEY_PRESSED events to the document on the event thread,
 * and checks the cursor, marks, current directory and the files on disk. A key that opens a modal
 * dialog blocks inside invokeAndWait until the dialog closes, so withDialog first starts a helper
 * thread that polls for the shown window and presses OK or Cancel. The fields jf, doc and dir are
 * set by open, which every test calls before any key; the window is disposed after each test.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The jobs of JF, driven as the window's pane drives them: key presses given to the document, and
 * its modal dialogs answered from a second thread as a user would.
 */
public class JFTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    @Rule public Timeout timeout = Timeout.seconds(60);

    /**
     * jf stays null when a test fails before JF is built, and close then skips disposing.
     */
    JF jf;
    JFDoc doc;
    File dir;

    interface Step { void run() throws Exception; }
    interface User { void use(Window w) throws Exception; }

    /** Makes each name under dir: names ending in "/" as directories, others as files holding their name. */
    static void make(File dir, String... names) throws IOException {
        for (String name : names) {
            File f = new File(dir, name);
            if (name.endsWith("/")) {
                f.mkdirs();
            } else {
                // A file in a subdirectory such as tree/sub/b gets its parents made first; its
                // content is its name, which some tests read back.
                f.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(f);
                out.write(name.getBytes());
                out.close();
            }
        }
    }

    static void edt(Step step) throws Exception {
        // The lambda cannot throw a checked exception, so it is kept here and rethrown on the
        // calling thread; invokeAndWait throws an Error on the event thread itself, so edt is only
        // for other threads.
        Exception[] failure = {null};
        SwingUtilities.invokeAndWait(() -> {
            try { step.run(); } catch (Exception e) { failure[0] = e; }
        });
        if (failure[0] != null) throw failure[0];
    }

    /** Opens JF as main does, on a new directory holding the names, and waits for the first paint. */
    void open(String... names) throws Exception {
        // The name holds a space so paths with spaces are covered, and the canonical form lets it
        // compare equal to the directory the document reports.
        dir = tmp.newFolder("j f").getCanonicalFile();
        make(dir, names);
        jf = new JF(dir.getPath());
        jf.start();
        doc = jf.getDocument();
        while (doc.filesPerLine == 0) Thread.sleep(10);
        // An empty step returns only after every event queued before it has run, so work queued by
        // the first layout is done before any key.
        edt(() -> {});
    }

    @After
    public void close() throws Exception {
        if (jf != null) edt(jf::dispose);
    }

    void key(int code, int modifiers, char c) throws Exception {
        KeyEvent e = new KeyEvent(jf, KeyEvent.KEY_PRESSED, 0, modifiers, code, c);
        // Giving the event straight to the document bypasses focus, so the window need not be
        // focused.
        edt(() -> doc.processKeyEvent(e));
    }

    void key(int code) throws Exception {
        key(code, 0, KeyEvent.CHAR_UNDEFINED);
    }

    /** Presses Down until the named entry is under the cursor. */
    void cursorTo(String name) throws Exception {
        // The cursor wraps from the last entry to the first, so at most getFileListLength presses
        // visit every entry; if the name is absent the loop ends and the assertion fails.
        for (int i = 0; i < doc.getFileListLength() && !name(doc.cursorNumber).equals(name); i++)
            key(KeyEvent.VK_DOWN);
        assertEquals(name, name(doc.cursorNumber));
    }

    String name(int i) {
        return doc.getFile(i).getName();
    }

    static Window waitFor(Class<?> type, String title) throws InterruptedException {
        // Polls about every 20 ms for 500 rounds, near ten seconds; when a title is given the
        // window is cast to JDialog, so titles suit dialog types only.
        for (int i = 0; i < 500; i++) {
            for (Window w : Window.getWindows())
                if (w.isShowing() && type.isInstance(w) && (title == null || title.equals(((JDialog) w).getTitle())))
                    return w;
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type.getName() + " " + title + " shown");
    }

    /** Runs the action, which opens a modal dialog of the type, and hands the dialog to the user on another thread. */
    static void withDialog(Step action, Class<?> type, User user) throws Exception {
        Throwable[] failure = {null};
        Thread t = new Thread(() -> {
            try { user.use(waitFor(type, null)); } catch (Throwable e) { failure[0] = e; }
        });
        // Started before the action, because a key that opens a modal dialog does not return until
        // the dialog closes; as a daemon, a stuck helper cannot keep the JVM running.
        t.setDaemon(true);
        t.start();
        action.run();
        t.join(20000);
        if (failure[0] != null) throw new AssertionError(failure[0]);
        assertFalse("dialog not answered", t.isAlive());
    }

    /** Presses the key, types text (if not null) into the dialog it opens, then OK or Cancel; returns the text the dialog opened with. */
    String answer(int code, int modifiers, Class<?> type, String text, boolean ok) throws Exception {
        String[] shown = {null};
        // The key press blocks this thread, while the helper reads and sets the field and presses
        // the button on the event thread, which keeps running events while the modal dialog is up.
        withDialog(() -> key(code, modifiers, KeyEvent.CHAR_UNDEFINED), type, w -> edt(() -> {
            if (w instanceof InputDlg) {
                shown[0] = ((InputDlg) w).tf.getText();
                if (text != null) ((InputDlg) w).tf.setText(text);
            }
            if (ok) ((JFDialog) w).ok(); else ((JFDialog) w).cancel();
        }));
        return shown[0];
    }

    String answer(int code, String text) throws Exception {
        return answer(code, 0, InputDlg.class, text, true);
    }

    @Test
    public void opensDirectoryWithDotsFirstAndLayoutFromWindow() throws Exception {
        // Five entries: . and .. come first, then the three names, and the cursor starts on .. at
        // index 1; colours tell hidden entries, directories and plain files apart.
        open("b.txt", "sub/", ".hidden");
        assertEquals(dir, doc.currentDir);
        assertEquals(5, doc.getFileListLength());
        assertEquals(".", name(0));
        assertEquals("..", name(1));
        assertEquals(1, doc.cursorNumber);
        assertEquals(Color.blue, jf.getColor(new File(dir, ".hidden")));
        assertEquals(Color.cyan, jf.getColor(new File(dir, "sub")));
        assertEquals(Color.yellow, jf.getColor(new File(dir, "b.txt")));

        // Layout is recomputed after the resize, so the loop waits up to five seconds for
        // linesPerPage to change before both counts must have grown.
        int rows = doc.filesPerLine, columns = doc.linesPerPage;
        edt(() -> jf.setSize(1200, 800));
        for (int i = 0; i < 500 && doc.linesPerPage == columns; i++) Thread.sleep(10);
        assertTrue(doc.filesPerLine > rows);
        assertTrue(doc.linesPerPage > columns);
    }

    @Test
    public void cursorKeysMoveByEntryColumnAndPage() throws Exception {
        // Eighty names f100 to f179 sort in index order and, with . and .., make n = 82, enough
        // for more than a page plus a column.
        String[] names = new String[80];
        for (int i = 0; i < names.length; i++) names[i] = "f" + (100 + i);
        open(names);
        int n = doc.getFileListLength(), rows = doc.filesPerLine, page = rows * doc.linesPerPage;
        assertTrue(n > page + rows + 1);

        // From .. at 1, Down gives 2; three Ups go 2, 1, 0 and then wrap to n - 1, and Down wraps
        // back to 0.
        key(KeyEvent.VK_DOWN);
        assertEquals(2, doc.cursorNumber);
        key(KeyEvent.VK_UP);
        key(KeyEvent.VK_UP);
        key(KeyEvent.VK_UP);
        assertEquals(n - 1, doc.cursorNumber);
        key(KeyEvent.VK_DOWN);
        assertEquals(0, doc.cursorNumber);
        key(KeyEvent.VK_RIGHT);
        assertEquals(rows, doc.cursorNumber);
        key(KeyEvent.VK_LEFT);
        assertEquals(0, doc.cursorNumber);
        key(KeyEvent.VK_DOWN, KeyEvent.SHIFT_MASK, KeyEvent.CHAR_UNDEFINED);
        assertEquals(page, doc.cursorNumber);
        assertEquals(1, doc.pageNumber);
        key(KeyEvent.VK_PAGE_UP);
        assertEquals(0, doc.cursorNumber);
        key(KeyEvent.VK_PAGE_DOWN);
        // With PageDown expected to land on page, Ctrl+X acting as Down gives page + 1, and Ctrl+E
        // then Ctrl+D move up one and right by rows.
        key(KeyEvent.VK_X, KeyEvent.CTRL_MASK, KeyEvent.CHAR_UNDEFINED);
        assertEquals(page + 1, doc.cursorNumber);
        key(KeyEvent.VK_E, KeyEvent.CTRL_MASK, KeyEvent.CHAR_UNDEFINED);
        key(KeyEvent.VK_D, KeyEvent.CTRL_MASK, KeyEvent.CHAR_UNDEFINED);
        assertEquals(page + rows, doc.cursorNumber);
        key(KeyEvent.VK_S, KeyEvent.CTRL_MASK, KeyEvent.CHAR_UNDEFINED);
        key(KeyEvent.VK_UP, KeyEvent.SHIFT_MASK, KeyEvent.CHAR_UNDEFINED);
        assertEquals(0, doc.cursorNumber);
        // Shift+> goes to the last entry, whose page is (n - 1) / page, and Shift+< goes back to
        // the first.
        key(KeyEvent.VK_PERIOD, KeyEvent.SHIFT_MASK, '>');
        assertEquals(n - 1, doc.cursorNumber);
        assertEquals((n - 1) / page, doc.pageNumber);
        key(KeyEvent.VK_COMMA, KeyEvent.SHIFT_MASK, '<');
        assertEquals(0, doc.cursorNumber);
        assertEquals(0, doc.pageNumber);
    }

    @Test
    public void changesDirectory() throws Exception {
        open("a.txt", "sub/inner/");
        File sub = new File(dir, "sub");
        // Enter on a directory opens it with the cursor on .., and Backspace returns to the parent
        // with the cursor on the directory just left.
        cursorTo("sub");
        key(KeyEvent.VK_ENTER);
        assertEquals(sub, doc.currentDir);
        assertEquals(1, doc.cursorNumber);
        key(KeyEvent.VK_BACK_SPACE);
        assertEquals(dir, doc.currentDir);
        assertEquals("sub", name(doc.cursorNumber));

        // A file made outside JF shows only after the period key reloads: ., .., a.txt, sub and
        // new.txt.
        make(dir, "new.txt");
        key(KeyEvent.VK_PERIOD, 0, '.');
        assertEquals(5, doc.getFileListLength());

        answer(KeyEvent.VK_L, "sub/inner");
        assertEquals(new File(sub, "inner"), doc.currentDir);
        make(doc.currentDir, "x");
        // An empty answer keeps the directory but reloads it, picking up x: ., .. and x.
        answer(KeyEvent.VK_L, "");
        assertEquals(new File(sub, "inner"), doc.currentDir);
        assertEquals(3, doc.getFileListLength());
        answer(KeyEvent.VK_L, 0, InputDlg.class, "..", false);
        assertEquals(new File(sub, "inner"), doc.currentDir);

        key(KeyEvent.VK_BACK_SLASH, 0, '\\');
        assertEquals(File.separator, doc.currentDir.getPath());
        assertFalse(name(0).equals("."));
    }

    @Test
    public void marksByKeyAndKeepsThemOverReload() throws Exception {
        open("a", "b", "c");
        // Space on .. marks nothing but still moves the cursor; on a it marks it and moves on.
        key(KeyEvent.VK_SPACE);
        assertEquals(0, doc.getMarkedNumber());
        assertEquals(2, doc.cursorNumber);
        key(KeyEvent.VK_SPACE);
        assertEquals(1, doc.getMarkedNumber());
        assertEquals(3, doc.cursorNumber);

        // Home clears the marks when some are set, and marks every entry but . and .. when none
        // are.
        key(KeyEvent.VK_HOME);
        assertEquals(0, doc.getMarkedNumber());
        key(KeyEvent.VK_HOME);
        assertEquals(3, doc.getMarkedNumber());
        assertEquals(0, doc.getMark(0) + doc.getMark(1));

        // After Space unmarks a, Shift+Home inverts the marks, leaving only a marked.
        cursorTo("a");
        key(KeyEvent.VK_SPACE);
        key(KeyEvent.VK_HOME, KeyEvent.SHIFT_MASK, KeyEvent.CHAR_UNDEFINED);
        assertEquals(1, doc.getMarkedNumber());
        assertEquals(0, doc.getMark(0) + doc.getMark(1));

        // Marks follow names across a reload that adds d, so only a stays marked among six
        // entries.
        make(dir, "d");
        key(KeyEvent.VK_PERIOD, 0, '.');
        assertEquals(6, doc.getFileListLength());
        for (int i = 0; i < doc.getFileListLength(); i++)
            assertEquals(name(i), name(i).equals("a") ? 1 : 0, doc.getMark(i));
    }

    @Test
    public void deletesMarkedEntriesOrTheCursorsAfterConfirming() throws Exception {
        open("a.txt", "b.txt", "tree/x/y.txt", "keep/k");
        Files.createSymbolicLink(new File(dir, "tree/link").toPath(), new File(dir, "keep").toPath());
        cursorTo("a.txt");
        // Cancel deletes nothing; OK deletes the entry under the cursor and reloads to five
        // entries.
        answer(KeyEvent.VK_D, 0, OkCancelDlg.class, null, false);
        assertTrue(new File(dir, "a.txt").exists());
        answer(KeyEvent.VK_D, 0, OkCancelDlg.class, null, true);
        assertFalse(new File(dir, "a.txt").exists());
        assertEquals(5, doc.getFileListLength());

        // With marks set, the marked entries are deleted instead; removing tree removes the link
        // but not keep/k, so the link is not followed.
        cursorTo("b.txt");
        key(KeyEvent.VK_SPACE);
        cursorTo("tree");
        key(KeyEvent.VK_SPACE);
        answer(KeyEvent.VK_D, 0, OkCancelDlg.class, null, true);
        assertArrayEquals(new String[] {"keep"}, dir.list());
        assertTrue(new File(dir, "keep/k").isFile());
        assertEquals(3, doc.getFileListLength());
    }

    @Test
    public void copiesIntoNewDirectoryKeepingTimes() throws Exception {
        open("a.txt", "tree/x.txt");
        File a = new File(dir, "a.txt");
        a.setLastModified(1000000000000L);
        key(KeyEvent.VK_C);  // ".." under the cursor: no dialog, nothing copied
        assertEquals(2, dir.list().length);

        cursorTo("a.txt");
        answer(KeyEvent.VK_C, "one");
        assertEquals("a.txt", new String(Files.readAllBytes(new File(dir, "one/a.txt").toPath())));

        cursorTo("a.txt");
        key(KeyEvent.VK_SPACE);
        cursorTo("tree");
        key(KeyEvent.VK_SPACE);
        // Marked entries go together into two/deep, the nested directories are created, and the
        // sources stay.
        answer(KeyEvent.VK_C, "two/deep");
        assertEquals(1000000000000L, new File(dir, "two/deep/a.txt").lastModified());
        assertTrue(new File(dir, "two/deep/tree/x.txt").isFile());
        assertTrue(a.exists());
    }

    @Test
    public void movesMarkedEntries() throws Exception {
        open("a.txt", "tree/x.txt", "stay");
        cursorTo("a.txt");
        key(KeyEvent.VK_SPACE);
        cursorTo("tree");
        key(KeyEvent.VK_SPACE);
        // Moving the marked entries leaves dir with stay and dest only, and the list with ., ..,
        // stay and dest.
        answer(KeyEvent.VK_M, "dest");
        assertTrue(new File(dir, "dest/a.txt").isFile());
        assertTrue(new File(dir, "dest/tree/x.txt").isFile());
        assertEquals(2, dir.list().length);
        assertEquals(4, doc.getFileListLength());

        // into a tree of the same name, where the link cannot be renamed over a directory
        make(dir, "tree/y.txt", "keep/k", "dest/tree/link/");
        Files.createSymbolicLink(new File(dir, "tree/link").toPath(), new File(dir, "keep").toPath());
        key(KeyEvent.VK_PERIOD, 0, '.');
        cursorTo("tree");
        // Moving tree again merges it into dest/tree, where link already exists as a directory;
        // y.txt must still arrive and keep/k must survive.
        answer(KeyEvent.VK_M, "dest");
        assertTrue(new File(dir, "dest/tree/y.txt").isFile());
        assertTrue(new File(dir, "keep/k").isFile());
    }

    @Test
    public void renamesWithTheNamePrefilled() throws Exception {
        open("a.txt", "b.txt");
        cursorTo("a.txt");
        assertEquals("a.txt", answer(KeyEvent.VK_R, "c.txt"));
        assertTrue(new File(dir, "c.txt").isFile());
        assertFalse(new File(dir, "a.txt").exists());
        assertTrue(new File(dir, "b.txt").exists());
    }

    @Test
    public void makesDirectoryWithParents() throws Exception {
        open("a.txt");
        answer(KeyEvent.VK_K, "");
        assertEquals(1, dir.list().length);
        answer(KeyEvent.VK_K, "x/y");
        assertTrue(new File(dir, "x/y").isDirectory());
        assertEquals(4, doc.getFileListLength());
    }

    @Test
    public void exitConfirmCancelLeavesTheWindowUp() throws Exception {
        open("a.txt");
        answer(KeyEvent.VK_ESCAPE, 0, OkCancelDlg.class, null, false);
        assertTrue(jf.isShowing());
    }

    @Test
    public void aboutShowsVersionUntilOk() throws Exception {
        open();
        String[] text = {null};
        // The About item is clicked on the event thread inside withDialog because the modal dialog
        // holds the click until answered; its text is read from the first label of the content
        // pane's first component.
        withDialog(() -> edt(() -> jf.getJMenuBar().getMenu(1).getItem(0).doClick()), AboutDlg.class, w -> edt(() -> {
            text[0] = ((JLabel) ((Container) ((JDialog) w).getContentPane().getComponent(0)).getComponent(0)).getText();
            ((AboutDlg) w).ok();
        }));
        assertTrue(text[0], text[0].startsWith("JF  Ver."));
        for (Window w : Window.getWindows())
            assertFalse(w instanceof AboutDlg && w.isShowing());
    }

    @Test
    public void completionListNarrowsAsLettersAreTyped() throws Exception {
        open("alpha", "alps", "beta");
        String[] text = {null};
        withDialog(() -> key(KeyEvent.VK_H), InputDlg.class, w -> {
            CompletionTextField tf = ((InputDlg) w).tf;
            // invokeLater rather than edt, so this thread is not held while the completion list is
            // up and can go on to answer it.
            SwingUtilities.invokeLater(() -> {
                tf.setText("al");
                tf.processKeyEvent(new KeyEvent(tf, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_TAB, '\t'));
            });
            Window list = waitFor(JDialog.class, "FileName Completion");
            // Typing h in the list leaves only alpha of alpha and alps, and the list is expected
            // to close by itself with "alpha " in the field.
            edt(() -> tf.dataList.dispatchEvent(new KeyEvent(tf.dataList, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'h')));
            for (int i = 0; i < 500 && list.isShowing(); i++) Thread.sleep(10);
            edt(() -> {
                text[0] = tf.getText();
                ((InputDlg) w).cancel();
            });
        });
        assertEquals("alpha ", text[0]);
    }

    /** Waits up to ten seconds for the file to hold the text. */
    static void waitForText(File f, String text) throws Exception {
        // Polls for up to 1000 rounds of 10 ms until the file exists with the text; the last read
        // reports what it holds, or throws if it is still missing.
        for (int i = 0; i < 1000 && !(f.isFile() && new String(Files.readAllBytes(f.toPath())).equals(text)); i++)
            Thread.sleep(10);
        assertEquals(text, new String(Files.readAllBytes(f.toPath())));
    }

    @Test
    public void execRunsTheCursorsFileCommandInTheCurrentDirectory() throws Exception {
        open("a.txt", "b.txt");
        cursorTo("b.txt");
        // The X dialog opens with the cursor's name; the command that replaces it runs in the
        // current directory, so c.txt gets b.txt's content, the text b.txt.
        assertEquals("b.txt", answer(KeyEvent.VK_X, "cp b.txt c.txt"));
        waitForText(new File(dir, "c.txt"), "b.txt");
    }

    @Test
    public void shellCommandRunsThroughTheShellWithItsOutputAndErrors() throws Exception {
        open("a.txt");
        // The command's output and errors are expected on JF's System.out and System.err, so both
        // are swapped for buffers and restored in finally.
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream outBuf = new ByteArrayOutputStream(), errBuf = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(outBuf, true));
            System.setErr(new PrintStream(errBuf, true));
            // Redirection, ; and >&2 need a shell, so this checks that Shift+H goes through one.
            answer(KeyEvent.VK_H, KeyEvent.SHIFT_MASK, InputDlg.class, "echo hi > out.txt; echo out; echo err >&2", true);
            waitForText(new File(dir, "out.txt"), "hi\n");
            for (int i = 0; i < 1000 && (outBuf.size() < 4 || errBuf.size() < 4); i++) Thread.sleep(10);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        assertEquals("out\n", outBuf.toString());
        assertEquals("err\n", errBuf.toString());
    }

    @Test
    public void emptyCommandRunsNothing() throws Exception {
        open("a.txt");
        make(dir, "b.txt");
        // b.txt was made after open and the list still has three entries, so an empty command does
        // not even reload.
        answer(KeyEvent.VK_H, "");
        assertEquals(3, doc.getFileListLength());
    }
}
