import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.text.Document;

public class CompletionTextField extends JTextField{
    /**
     * The caller's list is used as is, so getHistory() and the caller see the same entries. Index
     * 0 is the oldest entry and the end is the newest.
     */
    protected List                    historyList;
    /**
     * Starts past the newest entry, so the first Up returns the newest one.
     */
    protected ListIterator            iter;
    protected boolean                 onlyDirectory;
    protected File                    currentDirectory;
    protected Font                    font;
    protected boolean                 ignoreCase       = true;

    //History List
    private   boolean                 shift_pressed    = false;
    /**
     * Holds the last browse move. A ListIterator returns the same element when next and previous
     * alternate, so the first step after a turn is skipped. With [a,b,c], Up gives c, Up gives b,
     * and Down then skips b and shows c.
     */
    private   int                     direction        = 0;
    private   static final int        NEXT             = 1;
    private   static final int        PREV             = -1;

    //Complete
    private   int                     lastPathSeparator;

    //Completion Dialog
    private   boolean                 canceled;
    /**
     * Set once a character is typed in the completion dialog. A cancel after typing still inserts
     * the typed text.
     */
    private   boolean                 modified;
    JList                             dataList;
    /**
     * Stack of candidate arrays. Entry 0 is the starting list, and each character of fileName
     * beyond the starting common part owns one entry, so Backspace can pop exactly one.
     */
    private   ArrayList               filelistList;
    private   StringBuffer            fileName;
    private   JLabel                  fileLabel;

    //Constructor
    public CompletionTextField(int columns, List history, File directory, boolean dirOnly){
	this(null, null, columns, history, directory, dirOnly);
    }
    public CompletionTextField(String text, int columns, List history, File directory, boolean dirOnly){
	this(null, text, columns, history, directory, dirOnly);
    }
    public CompletionTextField(Document doc, String text, int columns, List history, File directory, boolean dirOnly){
	super(doc, text, columns);
	// Without a caller's list, history lives only in this field.
	historyList = history != null ? history : new LinkedList();
	iter = historyList.listIterator(historyList.size());

	currentDirectory = directory != null ? directory : new File(".");
	onlyDirectory    = dirOnly;

	font = new Font("Monospaced", Font.PLAIN, getFont().getSize());
	setFont(font);

	JDKVersion.setTabAsNormalKey(this);
    }

    public void setIgnoreCase(boolean b){
	ignoreCase = b;
    }
    public boolean getIgnoreCase(){
	return ignoreCase;
    }

    public List getHistory(){
	return historyList;
    }

    protected void processKeyEvent(KeyEvent e){
	int c  = e.getKeyCode();
	int id = e.getID();

	//Ignore VK_SPACE when SHIFT key pressed
	if(c == KeyEvent.VK_SHIFT){
	    if(id == KeyEvent.KEY_PRESSED)
		shift_pressed = true;
	    else if(id == KeyEvent.KEY_RELEASED)
		shift_pressed = false;
	}
	if(id == KeyEvent.KEY_TYPED && e.getKeyChar() == ' ')
	    if(shift_pressed){
		e.consume();
		return;
	    }

	// Only key presses are acted on below. Typed and released events go straight to the normal
	// text handling.
	if(id != KeyEvent.KEY_PRESSED){
	    super.processKeyEvent(e);
	    return;
	}

	switch(c){
	case KeyEvent.VK_ENTER:
	    renewHistory();
	    break;
	case KeyEvent.VK_UP:
	    previousHistory();
	    break;
	case KeyEvent.VK_DOWN:
	    nextHistory();
	    break;
	case KeyEvent.VK_TAB:
	    // Tab with any modifier, such as Shift+Tab, falls through to default handling instead of
	    // completing.
	    if(e.getModifiers() == 0){
		e.consume();
		complete();

		return;
	    }
	    break;
	case KeyEvent.VK_I:
	    if(e.getModifiers() == KeyEvent.CTRL_MASK){
		e.consume();
		complete();

		return;
	    }
	    break;
	case KeyEvent.VK_SPACE:
	    if(e.getModifiers() == KeyEvent.SHIFT_MASK){
		e.consume();
		complete();

		return;
	    }
	}

	super.processKeyEvent(e);
    }

    protected void previousHistory(){
	if(direction == NEXT && iter.hasPrevious())
	    iter.previous();

	if(iter.hasPrevious()){
	    try{
		setText((String)iter.previous());
	    }catch(ClassCastException e){}

	    direction = PREV;
	}
    }
    protected void nextHistory(){
	if(direction == PREV && iter.hasNext())
	    iter.next();

	if(iter.hasNext()){
	    try{
		setText((String)iter.next());
	    }catch(ClassCastException e){}

	    direction = NEXT;
	}
    }
    protected void renewHistory(){
	String string = getText();

	List list = historyList;
	// Removes every earlier copy before appending, so each text appears once, at its most recent
	// position.
	for(Iterator i = list.iterator(); i.hasNext();)
	    if(string.equals(i.next()))
		i.remove();

	list.add(string);		
	// The list has changed, so browsing starts again past the newest entry.
	iter      = list.listIterator(list.size());
	direction = 0;
    }

    protected void complete(){
	int caretPosition           = getCaretPosition();

	String string               = getText();
	// Only text before the caret is completed. The trailing part is put back unchanged after the
	// insertion.
	String leading              = string.substring(0, caretPosition);
	String trailing             = string.substring(caretPosition);

	// For `ls "My Doc` this yields `My Doc`, and lastPathSeparator lands on the opening quote at
	// index 3.
	String lastPath             = getLastPath(leading);
	int lastSeparator           = lastPath.lastIndexOf(File.separatorChar) + 1;
	// On Windows, "C:foo" has no separator, so the split falls after the colon, giving base "C:"
	// and prefix "foo".
	if(lastSeparator == 0)
	    if(File.separatorChar == '\\') //Windows
		lastSeparator       = lastPath.lastIndexOf(':') + 1;

	String  basePath            = lastPath.substring(0, lastSeparator);
	String startString          = lastPath.substring(lastSeparator);

	File file                   = new FastFile(basePath);
	// Relative bases, including the empty one, are resolved against currentDirectory rather than
	// the process's working directory.
	if(! isAbsolute(file))
	    file                    = new FastFile(currentDirectory, basePath);

	if(! file.isDirectory())
	    return;

	File[] files                = file.listFiles();
	if(files == null)
	    return;

	files                       = sortFiles(files);
	// Prefix filtering relies on the sort when case is ignored, since it then stops at the first
	// miss after a run of matches.
	files                       = filterFiles(files, startString, ignoreCase);
	if(onlyDirectory)
	    files                   = filterFiles(files, new DirectoryFilter());

	if(files.length == 0)
	    return;

	canceled                    = false;
	modified                    = false;
	String newPath;

	if(files.length == 1)
	    newPath                 = getFileName(files[0]);
	else{
	    // The common part is computed but not inserted here. It only seeds the dialog's label and
	    // typed name.
	    String commonPart       = getCommonPart(files, 0, ignoreCase);
	    newPath                 = showCompletionDialog(files, commonPart);
	    // A cancel with nothing typed leaves the text untouched. A cancel after typing still falls
	    // through and inserts what was typed.
	    if(canceled && !modified)
		return;
	}

	//Use Double Quotation
	boolean quotation           = false;
	// Quoting is off in directory-only mode, where getLastPath does not treat a space as a
	// separator.
	if(basePath.indexOf(' ') != -1 || newPath.indexOf(' ') != -1)
	    if(! onlyDirectory)
		quotation               = true;

	StringBuffer newString      = new StringBuffer();
	// Keeps everything up to and including the token separator. With -1 this is substring(0, 0),
	// so nothing is kept.
	newString.append(leading.substring(0, lastPathSeparator + 1));

	// If the token already opened with a quote, that quote is in the copied text, so no second one
	// is added.
	if(lastPathSeparator != -1 && string.charAt(lastPathSeparator) == '"')
	    ;	
	else if(quotation)
	    newString.append('"');

	newString.append(basePath);
	newString.append(newPath);

	// When the text after the caret already starts with a quote, neither a closing quote nor a
	// space is added.
	if(trailing.indexOf('"') != 0){
	    if(lastPathSeparator != -1 && string.charAt(lastPathSeparator) == '"')
		newString.append('"');
	    else if(quotation)
		newString.append('"');
		
	    // Continuing the example, one file "My Document" gives `ls "My Document" ` with the caret
	    // after the space. A directory would end in a separator and get no space, so completion
	    // can go on into it.
	    if(! canceled && ! newPath.endsWith(File.separator))           //Only Append SPACE when Not Directory
		newString.append(' ');
	}

	int newCaretPosition        = newString.length();
	newString.append(trailing);

	setText(newString.toString());
	setCaretPosition(newCaretPosition);
    }

    //Quotation Support
    protected String getLastPath(String str){
	StringBuffer sb = new StringBuffer(str.length());

	boolean doubleQuotation = false;
	lastPathSeparator = -1;

	for(int i = 0; i < str.length(); i++){
	    char c = str.charAt(i);
	    if(c == '"'){
		// A quote that directly follows a split becomes the new split point, so complete() copies
		// that opening quote back.
		if(! doubleQuotation && i - 1 == lastPathSeparator)
		    lastPathSeparator = i; //Adjust
		doubleQuotation = doubleQuotation ? false : true;
	    }else if(c == ' ' && !(onlyDirectory || doubleQuotation)
		     || c == File.pathSeparatorChar){
		sb.setLength(0);
		lastPathSeparator = i; //SPACE or SEPARATOR
	    }else
		sb.append(c);
	}

	return sb.toString();
    }

    //Completion Support
    protected String showCompletionDialog(File[] fileList, String commonPart){
	// fileName holds the name built so far in the dialog. It starts as the shared prefix of all
	// candidates.
	fileName        = new StringBuffer(commonPart);
	filelistList    = new ArrayList();
	filelistList.add(fileList);

	fileLabel = new JLabel(commonPart);
	fileLabel.setFont(font);
	if(commonPart.length() == 0)
	    fileLabel.setText(" ");
	fileLabel.setBorder(new EtchedBorder());

	dataList = new JList(listFileNames(fileList));
	dataList.setFont(font);
	dataList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	dataList.addKeyListener(new CompletionListKeyListener(this));
	dataList.setSelectedIndex(0);

	JScrollPane scrollPane = new JScrollPane(dataList);

	String title = !onlyDirectory ? "FileName" : "DirectoryName";
	int result = showConfirmDialog(title + " Completion",
				       new Object[] {fileLabel, scrollPane});
	if(result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION){
	    canceled        = true;
	    return fileName.toString();
	}

	// A list selection wins. With no selection, the typed name is returned instead.
	commonPart          = (String)dataList.getSelectedValue();

	//Escaped
	if(! modified)
	    if(commonPart  == null)
		canceled   = true;		

	//Choosed
	if(commonPart != null)
	    return commonPart;

	return fileName.toString();
    }

    /** Show JOptionPane's ConfirmDialog and Request Focus */
    protected int showConfirmDialog(String title, Object message){
	// Builds the JOptionPane by hand instead of a static helper so a window listener can move
	// focus to the list.
	JOptionPane op = new JOptionPane(message, JOptionPane.PLAIN_MESSAGE,
					 JOptionPane.OK_CANCEL_OPTION);
	JDialog dialog = op.createDialog(this, title);

	dialog.addWindowListener(new WindowAdapter(){
		public void windowOpened(WindowEvent e){
		    // Focus on the list makes typed keys reach CompletionListKeyListener, which narrows
		    // the choices.
		    dataList.requestFocus();
		}
	    });

	// The dialog from createDialog is modal, so show() returns only after it closes, and
	// getValue() then holds the choice.
	dialog.show();
	dialog.dispose();

	Object selectedValue = op.getValue();
	// A null or non-Integer value means the window was closed without pressing a button.
	if(selectedValue == null)
	    return JOptionPane.CLOSED_OPTION;
	else if(selectedValue instanceof Integer)
	    return ((Integer)selectedValue).intValue();

	return JOptionPane.CLOSED_OPTION;
    }

    protected static class CompletionListKeyListener extends KeyAdapter{
	private final CompletionTextField owner;

	protected CompletionListKeyListener(CompletionTextField owner){
	    this.owner = owner;
	}

	public void keyTyped(KeyEvent e){
	    synchronized(owner.fileName){
		char c     = e.getKeyChar();
		int vsize  = owner.filelistList.size();

		//Backspace
		if(c       == KeyEvent.VK_BACK_SPACE){
		    // Only the starting list is left, so Backspace closes the dialog with an Escape press
		    // and clears modified. complete() then treats the result as a plain cancel.
		    if(vsize <= 1){
			owner.dataList.dispatchEvent(new KeyEvent(owner.dataList, KeyEvent.KEY_PRESSED,
								  e.getWhen(), 0, KeyEvent.VK_ESCAPE));
			owner.modified = false;
			return;
		    }

		    // Pops the newest candidate list and the last typed character together, keeping the
		    // stack and fileName the same length.
		    owner.filelistList.remove(vsize - 1);
		    File[] fileList = (File[])owner.filelistList.get(vsize - 2);
		    owner.dataList.setListData(listFileNames(fileList));

		    owner.fileName.setLength(owner.fileName.length() - 1);
		    if(owner.fileName.length() == 0)
			owner.fileLabel.setText(" ");
		    else
			owner.fileLabel.setText(owner.fileName.toString());

		    owner.dataList.setSelectedIndex(0);
		}else if(c == '\n' || c == '\r'){

		}else{
		    owner.modified = true;	

		    File[] fileList = (File[])owner.filelistList.get(vsize - 1);
		    // Matches the typed character at position fileName.length(), so only the newest
		    // character is tested against the current candidates.
		    fileList = filterFiles(fileList, c, owner.fileName.length(), owner.ignoreCase);
		    owner.fileName.append(c);

		    // With one or no match left, the dialog is closed with Enter. The cleared selection
		    // makes showCompletionDialog return fileName. canceled then tells complete(): with one
		    // match the full name is inserted with its trailing space, and with none the typed
		    // text is inserted without one.
		    if(fileList.length <= 1){
			owner.dataList.clearSelection();

			if(fileList.length == 1)
			    owner.fileName = new StringBuffer(getFileName(fileList[0]));

			owner.dataList.dispatchEvent(new KeyEvent(owner.dataList, KeyEvent.KEY_PRESSED,
								  e.getWhen(), 0, KeyEvent.VK_ENTER));
			owner.dataList.dispatchEvent(new KeyEvent(owner.dataList, KeyEvent.KEY_RELEASED,
								  e.getWhen(), 0, KeyEvent.VK_ENTER));

			if(fileList.length == 1)
			    owner.canceled = false;
			else
			    owner.canceled = true; //Fail

			return;
		    }

		    owner.filelistList.add(fileList);
		    owner.dataList.setListData(listFileNames(fileList));

		    // If the remaining names share more than was typed, fileName jumps to that prefix. The
		    // list is pushed once per extra character. For example, with "alpha", "alpine" and
		    // "beta", typing 'a' keeps two names, extends "a" to "alp" and pushes the list twice
		    // more.
		    String commonPart  = getCommonPart(fileList, 0, owner.ignoreCase);
		    int increments     = commonPart.length() - owner.fileName.length();
		    owner.fileName.setLength(0);
		    for(int i = 0; i < increments; i++)
			owner.filelistList.add(fileList);
		    owner.fileName.append(commonPart);
		    owner.fileLabel.setText(owner.fileName.toString());

		    owner.dataList.setSelectedIndex(0);
		}
	    }
	}
    }

    protected static String getFileName(File file){
	// Directories get a trailing separator. complete() relies on that to skip the trailing space.
	return file.getName() + (!file.isDirectory() ? "" : File.separator);
    }

    protected static String[] listFileNames(File[] fileArray){
	String[] stringArray = new String[fileArray.length];
	for(int i = 0; i < fileArray.length; i++)
	    stringArray[i] = getFileName(fileArray[i]);

	return stringArray;
    }

    protected static File[] filterFiles(File[] fileArray, FileFilter filter){
	if(fileArray == null || filter == null)
	    return fileArray;

	ArrayList v = new ArrayList();
	for(int i = 0; i < fileArray.length; i++)
	    if(filter.accept(fileArray[i]))
		v.add(fileArray[i]);

	return (File[])v.toArray(new File[0]);
    }

    protected static File[] filterFiles(File[] fileArray, String s, boolean ignoreCase){
	if(fileArray == null || s == null)
	    return fileArray;

	for(int i = 0; i < s.length(); i++)
	    fileArray = filterFiles(fileArray, s.charAt(i), i, ignoreCase);

	return fileArray;
    }

    protected static File[] filterFiles(File[] fileArray, char c, int index, boolean ignoreCase){
	if(fileArray == null)
	    return fileArray;

	ArrayList v = new ArrayList();

	boolean start         = false;
	for(int i = 0; i < fileArray.length; i++){
	    String string     = fileArray[i].getName();
	    if(string.length() <= index){
		if(start)
		    break;

		continue;
	    }

	    char d            = string.charAt(index);
	    // In ignore-case mode, both upper-case and lower-case forms are compared.
	    if(c              == d
	       || (ignoreCase
		   && (Character.toUpperCase(c) 
		       == Character.toUpperCase(d)
		       || Character.toLowerCase(c) 
		       == Character.toLowerCase(d)))){
		v.add(fileArray[i]);

		if(! start)
		    start = true;
	    }else
		if(start && ignoreCase)
		    break; // fileArray is sorted ignoring case, so only then are the matches together
	}

	return (File[])v.toArray(new File[0]);
    }

    protected static File[] sortFiles(File[] files){
	// Sorts the given array in place by name, ignoring case, and returns that same array.
	Arrays.sort(files, new Comparator(){
		public int compare(Object o1, Object o2){
		    String s1 = ((File)o1).getName();
		    String s2 = ((File)o2).getName();

		    return s1.compareToIgnoreCase(s2);
		}
	    });

	return files;
    }

    /**
     * Returns the longest run of characters shared by all names, starting at prefixLen. Characters
     * are taken from the first file's name, so with ignoreCase, "Readme" and "README.txt" give
     * "Readme". One file returns the rest of its name, and none returns "".
     */
    protected static String getCommonPart(File[] fileArray, int prefixLen, boolean ignoreCase){
	StringBuffer sb = new StringBuffer();

	if(prefixLen < 0)
	    prefixLen = 0;

	if(fileArray.length == 0)
	    return "";
	else if(fileArray.length == 1){
	    String string = fileArray[0].getName();
	    if(string.length() > prefixLen)
		return string.substring(prefixLen);

	    return "";
	}

	String[] stringArray = new String[fileArray.length];

	boolean firstPass = true;
	while(true){
	    // Names are read from the files only on the first pass and reused on later passes.
	    if(firstPass)
		stringArray[0] = fileArray[0].getName();
	    if(stringArray[0].length() <= prefixLen)
		break;

	    char base = stringArray[0].charAt(prefixLen);

	    boolean ok = true;
	    for(int i = 1; i < fileArray.length; i++){
		if(firstPass)
		    stringArray[i] = fileArray[i].getName();
		if(stringArray[i].length() <= prefixLen){
		    ok = false;
		    break;
		}

		char c = stringArray[i].charAt(prefixLen);
		if(base          == c
		   || (ignoreCase
		       && (Character.toUpperCase(base) 
			   == Character.toUpperCase(c)
			   || Character.toLowerCase(base) 
			   == Character.toLowerCase(c)))){
		    ;			  
		}else{
		    ok = false;
		    break;
		}
	    }
	    if(ok){
		sb.append(base);

		prefixLen++;
		firstPass = false;

		continue;
	    }

	    break;
	}

	return sb.toString();
    }

    protected static boolean isAbsolute(File file){
	boolean isAbsolute = file.isAbsolute();

	//Windows
	if(File.separatorChar == '\\' && ! isAbsolute){
	    String path = file.getPath();
	    if(path.length() == 0)
		return false;

	    char c = Character.toUpperCase(path.charAt(0));
	    if(c == File.separatorChar
	       || ('A' <= c && c <= 'Z')
	       && path.indexOf(':', 1) == 1)
		return true;
	    else
		return false; 
	}

	return isAbsolute;
    }
}
