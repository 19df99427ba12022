/*
 * Shows a paged, coloured file listing: main opens the directory given as the first argument, or
 * user.dir, in a JF whose JFDoc holds the file list, cursor, page and marks. The inner JFPane
 * paints into a screen-sized off-screen image. It redraws the file grid only when the directory,
 * page or window size changed, and otherwise redraws just the three-line header, the mark stars
 * and the cursor. Key presses reach the menu bar first, then JFDoc.processKeyEvent, then default
 * handling. Reactivating the window after a deactivation reloads the document.
 */
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

class JF extends JFrame implements ActionListener {
    Dimension clientSize;
    Dimension screenSize;
    Font font;
    FontMetrics fm;
    /**
     * ff1 and ff3 print only a padded name of 15 and 26 characters. ff2 adds size, full-year date
     * and seconds time beside each grid entry, and ff4 adds comma-grouped size, date, time and two
     * attribute flags to the info line.
     */
    FileFormat ff1 = new FileFormat(15,  0, 0, 0, 0, 0);
    FileFormat ff2 = new FileFormat(0, 9, 10, 8, 0, FileFormat.SIZE_FULL);
    FileFormat ff3 = new FileFormat(26,  0, 0, 0, 0, 0);
    FileFormat ff4 = new FileFormat(0,  14, 11, 8, 2, FileFormat.SIZE_COMMA);
    Image doubleBuffer;
    Graphics myGC;
    Color backColor = Color.black;
    protected Container pane;
    protected JFDoc doc;
    /**
     * Rows of header text above the file grid; the baseline, the grid row count and the header
     * erase all depend on it.
     */
    int infoLine = 3;

    public static void main(String[] args) {
        if (args.length == 0) {
            args = new String[1];
            args[0] = System.getProperty("user.dir",".");
        }
        new JF(args[0]).start();
    }

    public JF(String dir) {
        super("JF");

        // doc must exist before the InputDlg below, since that constructor reads
        // getDocument().currentDir.
        doc = new JFDoc(dir, this);

	// throwaway dialog and option pane instances
	new InputDlg(this, null, null, 0);
	new JOptionPane();

        JMenu jmFile = new JMenu("File");
        jmFile.setMnemonic('F');
        JMenuItem jmiFileExit = new JMenuItem("Exit");
        jmiFileExit.addActionListener(this);
        jmiFileExit.setActionCommand("Exit");
        jmiFileExit.setMnemonic('x');
        jmFile.add(jmiFileExit);
	JMenu jmHelp = new JMenu("Help");
        jmHelp.setMnemonic('H');
        JMenuItem jmiHelpAbout = new JMenuItem("About");
        jmiHelpAbout.addActionListener(this);
        jmiHelpAbout.setActionCommand("About");
        jmiHelpAbout.setMnemonic('A');
        jmHelp.add(jmiHelpAbout);

        JMenuBar jmb = new JMenuBar();
        jmb.add(jmFile);
	jmb.add(jmHelp);
        setJMenuBar(jmb);

        setSize(580,425);
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        setBackground(backColor);

        JFPane jfpane = new JFPane(this);
        jfpane.setBackground(backColor);
        pane = getContentPane();
        pane.add(jfpane);
    }

    public void start() {
        show();
    }

    public JFDoc getDocument() {
        return doc;
    }

    static class JFPane extends Container {
	private final JF jf;

	/**
	 * Called from the first paint, when the pane is on screen and createImage can return an image.
	 * The buffer is screen-sized so any window size fits without reallocating, and key events are
	 * enabled here so JFPane.processKeyEvent starts receiving keys.
	 */
	public void init() {
            Toolkit tk = Toolkit.getDefaultToolkit();
            jf.screenSize = tk.getScreenSize();
            jf.doubleBuffer = createImage(jf.screenSize.width, jf.screenSize.height);
            jf.myGC = jf.doubleBuffer.getGraphics();
	    jf.myGC.setColor(jf.backColor);
	    jf.myGC.fillRect(0, 0, jf.screenSize.width, jf.screenSize.height);
            jf.font = new Font("Monospaced", Font.PLAIN, 12);
	    jf.myGC.setFont(jf.font);
            jf.fm = getFontMetrics(jf.font);
	    jf.pane.setFont(jf.font);
            fheight = jf.fm.getHeight();

	    enableEvents(AWTEvent.KEY_EVENT_MASK);
            requestFocus();
	}

	int fheight;

    	/**
    	 * The old* snapshot starts empty, so the first paint finds a null oldClientSize and does a
    	 * full redraw.
    	 */
    	JFPane(JF jf) {
	    this.jf = jf;
            oldCurrentDir = null;
            oldPageNumber = 0;
            oldCursorNumber = 0;
            oldClientSize = null;
	}

	File oldCurrentDir;
	int oldPageNumber;
	int oldCursorNumber;
	Dimension oldClientSize;

        /**
         * Skips the default background clear; paint copies the buffer over the whole clip anyway.
         */
        public void update(Graphics g) {
            paint(g);
        }

        public void paint(Graphics g) {
	    if (jf.myGC == null) { // run only once
	    	init();
	    }
	    jf.clientSize = jf.pane.getSize();
            int x = 0;
            int y = 0;
	    // Baseline of the first grid row, pushed below infoLine header rows; e.g. ascent 11,
	    // leading 0 and height 15 give 11 + 45 = 56.
	    int baseline = jf.fm.getAscent()  + jf.fm.getLeading() + fheight * jf.infoLine;
            // Widths are measured on the formatted output for "." so they match what the formats
            // print. width1 covers the leading space and the name, and width2 covers the whole
            // column, including ff2's details and a trailing space.
            int width1 = jf.fm.stringWidth(" " + jf.ff1.format(new java.io.File(".")));
            int width2 = jf.fm.stringWidth(jf.ff2.format(new java.io.File(".")) + " ") + width1;

	    java.io.File f;
	    int fileListLength;
            int filesPerPage = jf.doc.filesPerLine  * jf.doc.linesPerPage;

	    // A full redraw happens only when the directory object, the page or the window size
	    // changed; the directory is compared by identity.
	    if ((oldCurrentDir != jf.doc.currentDir) || (oldPageNumber != jf.doc.pageNumber)
	    		|| (!jf.clientSize.equals(oldClientSize))) {
		jf.myGC.setColor(jf.backColor);
		jf.myGC.fillRect(0, 0, jf.screenSize.width, jf.screenSize.height);
		jf.myGC.setColor(Color.yellow);
		// filesPerLine comes from the height and linesPerPage from the width. E.g. height 300,
		// fheight 15 and infoLine 3 give 17, and width 580 with width2 250 gives 2, so a page
		// holds 34 files. Math.max keeps both at least 1 so the divisions below never see zero.
		jf.doc.filesPerLine = Math.max(jf.clientSize.height / fheight - jf.infoLine, 1);
		jf.doc.linesPerPage = Math.max(jf.clientSize.width / width2, 1);
                filesPerPage = jf.doc.filesPerLine  * jf.doc.linesPerPage;
		// The page follows the cursor, so a resize keeps it visible: cursor 40 with 34 per page
		// lands on page 1, which starts at file 34.
		jf.doc.pageNumber = jf.doc.cursorNumber / filesPerPage;
                int filenum = filesPerPage * jf.doc.pageNumber;
		fileListLength = jf.doc.getFileListLength();
		// Files fill a page column by column: x picks the column and y the row within it.
		for (x = 0; x < jf.doc.linesPerPage && filenum < fileListLength; x++) {
		    for (y = 0; y < jf.doc.filesPerLine && filenum < fileListLength; y++) {
			f = jf.doc.getFile(filenum);
			jf.myGC.setColor(jf.getColor(f));
			jf.myGC.drawString(" " + jf.ff1.format(f), width2 * x, baseline + fheight * y);
			jf.myGC.drawString(jf.ff2.format(f), width2 * x + width1, baseline + fheight * y);
			filenum++;
		    }
		}
	    } else {
	    	// erase
		jf.myGC.setColor(jf.backColor);
		// Grid text is unchanged, so only the header band is cleared before it is redrawn.
		jf.myGC.fillRect(0, 0, jf.clientSize.width, fheight * jf.infoLine);
	    }
	    oldCurrentDir = jf.doc.currentDir;
	    oldPageNumber = jf.doc.pageNumber;
	    oldClientSize = jf.clientSize;
	    oldCursorNumber = jf.doc.cursorNumber;

	    // Marks are redrawn on every paint. A star goes in the leading space before a marked name,
	    // and an unmarked slot is filled with background to erase any old star.
	    int filenum = filesPerPage * jf.doc.pageNumber;
	    fileListLength = jf.doc.getFileListLength();
	    String star = "*";
	    int starlen = jf.fm.stringWidth(star);
            for (x = 0; x < jf.doc.linesPerPage && filenum < fileListLength; x++) {
                for (y = 0; y < jf.doc.filesPerLine && filenum < fileListLength; y++) {
		    if (jf.doc.getMark(filenum) > 0) {
                        jf.myGC.setColor(Color.white);
                        jf.myGC.drawString(star, width2 * x, baseline + fheight * y);
		    } else {
		    	jf.myGC.setColor(jf.backColor);
			jf.myGC.fillRect(width2 * x, fheight * (y + jf.infoLine), starlen, fheight);
		    }
		    filenum++;
                }
            }

	    jf.myGC.setColor(Color.cyan);
            // Separator line between the header and the grid.
            jf.myGC.drawLine(0,baseline-fheight+jf.fm.getDescent(),jf.clientSize.width,baseline-fheight+jf.fm.getDescent());
            String strPage = " Page:";
            String strMark = " Marked:";
	    String strPath = " Path:";
	    String strInfo = " Info:";
            int width01 = jf.fm.stringWidth(strInfo);
	    int width02 = jf.fm.stringWidth(jf.ff3.format(new java.io.File("."))) + width01;
	    // The Marked count starts 30 star widths to the right.
	    int width03 = starlen * 30;
            jf.myGC.setColor(Color.yellow);
            jf.myGC.drawString(strPage, 0, baseline-fheight*3);
            jf.myGC.drawString(strMark, width03, baseline-fheight*3);
	    jf.myGC.drawString(strPath, 0, baseline-fheight*2);
            jf.myGC.drawString(strInfo, 0, baseline-fheight*1);
            jf.myGC.setColor(Color.white);
            // Page count is (n-1)/perPage+1, so 35 files at 34 per page gives 2. An empty list
            // gives 0+1 = 1 because integer division truncates toward zero.
            jf.myGC.drawString(""+(jf.doc.pageNumber+1)+"/"+((fileListLength-1)/filesPerPage+1), jf.fm.stringWidth(strPage), baseline-fheight*3);
            jf.myGC.drawString(""+jf.doc.getMarkedNumber()+"/"+fileListLength, width03+jf.fm.stringWidth(strMark), baseline-fheight*3);
            jf.myGC.drawString(jf.doc.currentDir.getAbsolutePath(), jf.fm.stringWidth(strPath), baseline-fheight*2);
            f = jf.doc.getFile(jf.doc.cursorNumber);
            jf.myGC.drawString(jf.ff3.format(f), width01, baseline-fheight*1);
            jf.myGC.drawString(jf.ff4.format(f), width02, baseline-fheight*1);

            // Only the clipped region of the buffer is copied to the screen.
            Rectangle clip = g.getClipBounds();
	    g.drawImage(jf.doubleBuffer,clip.x,clip.y,clip.x+clip.width,clip.y+clip.height,clip.x,clip.y,clip.x+clip.width,clip.y+clip.height,this);

	    // write cursor
	    int cursor = jf.doc.cursorNumber % filesPerPage;
	    // The cursor's slot on its page becomes a column and a row, e.g. cursor 40 with 34 per
	    // page and 17 rows gives slot 6, column 0, row 6. The underline is drawn on g, not the
	    // buffer, in the colour of the file under it.
	    x = cursor / jf.doc.filesPerLine;
	    y = cursor % jf.doc.filesPerLine;
	    g.setColor(jf.getColor(f));
	    g.drawLine(width2*x, baseline + fheight*y, width2*(x+1)-1, baseline + fheight*y);
        }

	/**
	 * Only KEY_PRESSED is offered to the document; other key events, and presses it does not
	 * handle, go to default handling.
	 */
	public void processKeyEvent(KeyEvent e) {
	    if (e.getID() != KeyEvent.KEY_PRESSED) {
		super.processKeyEvent(e);
		return;
	    }
	    if (!jf.doc.processKeyEvent(e)) {
		super.processKeyEvent(e);
	    }
	}

        public boolean isDoubleBuffered() {
            return true;
        }

        public boolean isOpaque() {
            return true;
        }
    }

    public void update(Graphics g) {
	super.update(g);
    }

    public boolean isDoubleBuffered() {
        return true;
    }

    public boolean isOpaque() {
        return true;
    }

    /**
     * Checks run in priority order, so a hidden read-only directory is blue. If File.isHidden is
     * missing at runtime, the error is swallowed and the file counts as not hidden.
     */
    Color getColor(File f) {
        boolean isHidden = false;
	try {
	    isHidden = f.isHidden();
	} catch (java.lang.NoSuchMethodError e) {
	}
        if (isHidden) {
	    return Color.blue;
	} else if (!f.canWrite()) {
    	    return Color.green;
	} else if (f.isDirectory()) {
    	    return Color.cyan;
	} else {
    	    return Color.yellow;
        }
    }

    /**
     * The menu bar gets the key first, so mnemonics win; the document sees the key only if the
     * menu bar left it unconsumed.
     */
    public void processKeyEvent(KeyEvent e) {
	if (e.getID() != KeyEvent.KEY_PRESSED) {
	    // KEY_TYPED and KEY_RELEASED go to the default handling
	    super.processKeyEvent(e);
	    return;
	}
	// give the menu bar the first chance to handle the key
	getJMenuBar().dispatchEvent(e);
	if (!e.isConsumed())
	    if (!doc.processKeyEvent(e)) {
		super.processKeyEvent(e);
	    }
    }

    /**
     * Cleared on deactivation, and a later activation while it is false reloads the document.
     * JFDialog.ok and cancel set it back to true, so closing one of this frame's dialogs does not
     * trigger a reload.
     */
    protected boolean active = true;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean b) {
    	active = b;
    }

    /**
     * super.processWindowEvent is never called, so window listeners are not notified and closing
     * goes only through exit.
     */
    public void processWindowEvent(WindowEvent e) {
        switch (e.getID()) {
	    case WindowEvent.WINDOW_CLOSING:
		exit(0);
		break;
	    case WindowEvent.WINDOW_ACTIVATED:
		synchronized(this) {
		    if (!isActive()) {
			setActive(true);
	    		doc.reload();
		    }
		}
	        break;
	    case WindowEvent.WINDOW_DEACTIVATED:
    		setActive(false);
	        break;
            default:
        }
        // no call super.processWindowEvent()
    }

    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd.equals("Exit")) {
            exit(0);
        } else if (cmd.equals("About")) {
	    (new AboutDlg(this)).show();
        }
    }

    public void exit(int status) {
    	// Disposes the frame, then ends the JVM.
    	dispose();
        System.exit(0);
    }
}
