import java.awt.Color;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Server log window. Text accumulates in a read-only area inside a scroll pane.
 */
public class Screen extends JFrame{
	JTextArea ta=null;
	JScrollPane sp=null;
	private static final long serialVersionUID = -99L;
	
	public Screen(){
		ta = new JTextArea("Welcome!");
		ta.setBackground(Color.WHITE);
		ta.setEditable(false);
		sp = new JScrollPane();
		sp.setViewportView(ta);
		add(sp);
		setBounds(500,100,500,500);
		setVisible(true);
		setTitle("TUC Stochastic Game");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
	}
	
	/**
	 * Prints a message on the screen and scrolls to the
	 * end of the display screen as more text becomes
	 * displayed (as opposed to the default behaviour).
	*/
	public synchronized void print(String message){
		// Each message begins on a new line below the initial "Welcome!".
		ta.append("\n"+message);
		int length = ta.getText().length();
		// Moving the caret to the end makes the scroll pane follow the newest text.
		ta.setCaretPosition(length);
	}
	
}
