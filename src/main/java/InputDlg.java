/*
 * Asks the user for one line of text in a modal dialog, with a label, a CompletionTextField and
 * OK/Cancel buttons stacked in a three-row grid. The caller reads the public data field once the
 * dialog closes. ok() fills it from the field and cancel() sets it to null, each before JFDialog
 * reactivates the owner and disposes the window.
 */
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JLabel;

class InputDlg extends JFDialog implements ActionListener {
    public static final int DIRECTORY = 1;
    public static final int FILE = 2;
    public static final int COMMAND = 3;

    public String data = null; // result of this dialog.
    protected CompletionTextField tf;
    protected int dataType;

    public InputDlg(JF jf, String title, String label, int dataType) {
	this(jf, title, label, null, dataType);
    }

    public InputDlg(JF jf, String title, String label, String init, int type) {
        super(jf, title, true);
	setResizable(false);
	dataType = type;
	pane.setLayout(new FlowLayout());
	Container master = new Panel();
	master.setLayout(new GridLayout(3, 1));
	Container panel1 = new Panel();
	Container panel2 = new Panel();
	JLabel l = new JLabel(label);
	// Completion starts from the document's current directory, and the last flag is true only for
	// DIRECTORY dialogs.
	tf = new CompletionTextField(init, 50, null, jf.getDocument().currentDir, (type == DIRECTORY));
	tf.addActionListener(this);
	// The field and both buttons register the JFDialog key listener, so Enter and Escape close the
	// dialog whichever of them has focus.
	tf.addKeyListener(this);
	JButton button1 = new JButton("OK");
	button1.addActionListener(this);
	button1.addKeyListener(this);
	JButton button2 = new JButton("Cancel");
	button2.addActionListener(this);
	button2.addKeyListener(this);
	panel1.add(button1);
	panel1.add(button2);
	panel2.add(tf);
	master.add(l);
	master.add(panel2);
	master.add(panel1);
	pane.add(master);
        getRootPane().setDefaultButton(button1);
	enableEvents(java.awt.AWTEvent.WINDOW_EVENT_MASK);
	pack();
	setLocationRelativeTo(jf);
    }

    protected void ok() {
	// data is set before super.ok() disposes the dialog, so it is ready when the modal show
	// returns.
	data = tf.getText();
	super.ok();
    }

    protected void cancel() {
	data = null;
    	super.cancel();
    }

    protected void processWindowEvent(WindowEvent e) {
	super.processWindowEvent(e);
	switch(e.getID()) {
	    case WindowEvent.WINDOW_OPENED:
		tf.requestFocus();
		break;
	}
    }

    public void actionPerformed(ActionEvent e) {
	Object obj = e.getSource();
	String cmd = e.getActionCommand();
	if (obj instanceof JButton) {
	    // Buttons are told apart by action command, which defaults to their label text.
	    if (cmd.equals("OK")) {
		ok();
	    } else if (cmd.equals("Cancel")) {
		cancel();
	    }
	} else if (obj instanceof TextField) {
	    if (obj == tf) {
	    	ok();
	    }
	}
    }
}
