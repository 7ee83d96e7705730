package engine.error;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A window that shows a fatal error. It blocks until the user closes it, so
 * the message stays up before the engine exits.
 */
public class ErrorFrame extends JDialog {

	public ErrorFrame(String message) {
		super((Frame) null, "Error", true);
		System.err.println("Error: " + message);
		add(new JLabel(message, SwingConstants.CENTER));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(420, 120);
		setLocationRelativeTo(null);
		setVisible(true);
	}
}
