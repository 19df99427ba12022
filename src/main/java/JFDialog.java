/*
 * Base for modal dialogs owned by a frame: subclasses put components in pane and override ok() and
 * cancel(), whose defaults mark an owning JF active again and dispose the window. Closing the
 * window or pressing Escape calls cancel() and Enter calls ok(), for the dialog and for any
 * component that adds this as key listener.
 */
import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

class JFDialog extends JDialog implements KeyListener {
    protected Container pane;
    protected JF jf = null;

    public JFDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        addKeyListener(this);
	pane = getContentPane();
	if (owner instanceof JF) {
	    this.jf = (JF) owner;
	}
    }

    public void start() {
	show();
    }

    protected void ok() {
    	// The frame is marked active before it regains focus, so its activation handler skips the
    	// reload.
    	if (jf != null) jf.setActive(true);
	dispose();
    }

    protected void cancel() {
    	if (jf != null) jf.setActive(true);
	dispose();
    }

    protected void processWindowEvent(WindowEvent e) {
	if (e.getID() == WindowEvent.WINDOW_CLOSING) {
	    cancel();
	} else {
            super.processWindowEvent(e);
	}
    }

    public void keyPressed(KeyEvent e) {
	switch (e.getKeyCode()) {
	    case KeyEvent.VK_ENTER :
		ok();
		break;
	    case KeyEvent.VK_ESCAPE :
		cancel();
		break;
	    default:
	}
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }
}
