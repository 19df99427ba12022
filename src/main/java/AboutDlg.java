import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

class AboutDlg extends JFDialog implements ActionListener {
    public AboutDlg(Frame owner){
	super(owner, "About", true);
	this.setResizable(false);

	String string = "JF  Ver.0.15(Alpha)"
	    + "   Copyright \u00a9 2000-2002  J.Sample";

	pane.setLayout(new GridLayout(2, 1));

	JLabel label = new JLabel(string);
	JButton button = new JButton("OK");

	button.addActionListener(this);
	button.addKeyListener(this);

	Container p1 = new JPanel();
	p1.add(label);

	pane.add(p1);

	Container p2 = new JPanel();
	p2.add(button);

	pane.add(p2);

	pack();
	
	setLocationRelativeTo(owner);
    }

    //ActionListener
    public void actionPerformed(ActionEvent e){
	// A JButton's action command defaults to its label, so this matches only while the button text
	// stays "OK".
	if(e.getActionCommand().equals("OK"))
	    ok();
    }
}
