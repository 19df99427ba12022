/*
 * Modal dialog showing one message above OK and Cancel buttons; after it closes the caller reads
 * ret. Clicks reach actionPerformed and Y or N keys reach keyPressed, and both call ok() or
 * cancel(), which set ret before handing over to the JFDialog versions.
 */
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *   OK,Cancelのみのダイアログ
 */
class OkCancelDlg extends JFDialog implements ActionListener {
    /**
     * Stays false unless ok() runs.
     */
    public boolean ret = false;


    public OkCancelDlg (JF owner, String title, String s) {
        super (owner, title, true);

        setResizable (false);

        pane.setLayout (new FlowLayout());

        Container tp = new JPanel();
        // Two rows: the message on top, the button row below it.
        tp.setLayout (new GridLayout (2, 1));

        Container bp = new JPanel();
        JLabel message = new JLabel (s);

        JButton ok = new JButton("OK");
        ok.addActionListener (this);
        // Key listeners on the buttons let Y and N answer while a button has focus.
        ok.addKeyListener (this);

        JButton cancel = new JButton("Cancel");
        cancel.addActionListener (this);
        cancel.addKeyListener (this);

        bp.add (ok);
        bp.add (cancel);

        tp.add (message);
        tp.add (bp);

        pane.add (tp);


        // Enter presses OK.
        getRootPane().setDefaultButton (ok);

        pack();

        setLocationRelativeTo (owner);
    }



    protected void ok() {
        ret = true;
        super.ok();
    }


    protected void cancel() {
        ret = false;
        super.cancel();
    }


    public void actionPerformed (ActionEvent e) {
        String actionCommand = e.getActionCommand();

        // A button's action command defaults to its text, so these strings must match the labels
        // given above.
        if (actionCommand.equals ("OK")) {
            ok();
        }
        else
        if (actionCommand.equals ("Cancel"))
            cancel();
    }


    public void keyPressed (KeyEvent e) {
        // Only Y and N on a button are taken here; every other key goes on to JFDialog.
        if (e.getSource() instanceof JButton) {
            switch (e.getKeyCode()) {
                case KeyEvent.VK_Y:
                    ok();
                    return;

                case KeyEvent.VK_N:
                    cancel();
                    return;

                default:
                    break;
            }
        }

        super.keyPressed (e);
    }
}
