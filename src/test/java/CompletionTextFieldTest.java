/*
 * Drives CompletionTextField by sending one key press straight to a field whose base directory is
 * a temporary folder, then reading the text it leaves. The expected results are these: a lone
 * match is completed with a separator for a directory and a space for a file; names with spaces
 * are quoted except in directory-only fields; Enter stores text that Up recalls newest first; and
 * the static helpers find common prefixes and filter names.
 */
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

public class CompletionTextFieldTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    @Rule public Timeout timeout = Timeout.seconds(20);

    /** Types text into a field on the temporary directory and presses the completion key. */
    String complete(String text, boolean dirOnly, int code, int modifiers) {
        CompletionTextField tf = new CompletionTextField(text, 50, null, tmp.getRoot(), dirOnly);
        // The caret goes at the end, as after typing, so the word before it is the one completed.
        tf.setCaretPosition(text.length());
        // Calling processKeyEvent directly needs no visible window or focus.
        tf.processKeyEvent(new KeyEvent(tf, KeyEvent.KEY_PRESSED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED));
        return tf.getText();
    }

    @Test
    public void singleMatchEndsWithSeparatorOrSpace() throws Exception {
        JFTest.make(tmp.getRoot(), "sub/in/", "file.txt");
        assertEquals("sub" + File.separator, complete("su", false, KeyEvent.VK_TAB, 0));
        assertEquals("cat file.txt ", complete("cat fi", false, KeyEvent.VK_I, KeyEvent.CTRL_MASK));
        assertEquals("sub/in" + File.separator, complete("sub/", false, KeyEvent.VK_SPACE, KeyEvent.SHIFT_MASK));
        assertEquals("cat xyz", complete("cat xyz", false, KeyEvent.VK_TAB, 0));
    }

    @Test
    public void namesWithSpacesAreQuotedOutsideDirectoryFields() throws Exception {
        JFTest.make(tmp.getRoot(), "my file", "our dir/");
        assertEquals("cat \"my file\" ", complete("cat my", false, KeyEvent.VK_TAB, 0));
        assertEquals("our dir" + File.separator, complete("our", true, KeyEvent.VK_TAB, 0));
    }

    @Test
    public void directoryFieldsOfferDirectoriesOnly() throws Exception {
        JFTest.make(tmp.getRoot(), "sa/", "sb");
        // "s" matches both sa and sb, but the directory-only field drops the file sb, leaving one
        // match.
        assertEquals("sa" + File.separator, complete("s", true, KeyEvent.VK_TAB, 0));
        assertEquals("sb ", complete("sb", false, KeyEvent.VK_TAB, 0));
    }

    @Test
    public void enterStoresTheTextAndUpBrowsesTheHistory() throws Exception {
        CompletionTextField tf = new CompletionTextField("ls", 50, new LinkedList(Arrays.asList("cd /")), tmp.getRoot(), false);
        tf.processKeyEvent(new KeyEvent(tf, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        tf.setText("");
        tf.processKeyEvent(new KeyEvent(tf, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
        assertEquals("ls", tf.getText());
        tf.processKeyEvent(new KeyEvent(tf, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
        assertEquals("cd /", tf.getText());
    }

    @Test
    public void commonPartOfSeveralNames() throws Exception {
        File[] files = {new File("Apple"), new File("apply"), new File("applet")};
        // With the flag true, case is ignored and the first name's letters are kept; from index 2
        // the common part of all three is "pl"; compared case-sensitively from 0, "Apple" and
        // "apply" differ at once.
        assertEquals("Appl", CompletionTextField.getCommonPart(files, 0, true));
        assertEquals("pl", CompletionTextField.getCommonPart(files, 2, false));
        assertEquals("", CompletionTextField.getCommonPart(files, 0, false));
        assertEquals(2, CompletionTextField.filterFiles(CompletionTextField.sortFiles(files), "APPLE", true).length);
    }
}
