package comics.gui.progressbars;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * @description	<p>Modal dialog that shows a message and a progress bar while another thread works. It closes
 * itself once that thread sets the value to the maximum, so the caller of <code>setVisible(true)</code> goes
 * on when the work is done.</p>
 */
public class DefaultProgressBar extends JDialog {

	private JProgressBar	iProgressBar	= null;
	private JLabel			iMessage		= null;

	/**
	 * @param aOwner	Frame that owns the dialog
	 * @param aTitle	Title of the dialog
	 * @param aMinimum	Value at the start of the work
	 * @param aMaximum	Value that marks the end of the work and closes the dialog
	 * @param aMessage	Message shown above the bar
	 */
	public DefaultProgressBar(JFrame aOwner, String aTitle, int aMinimum, int aMaximum, String aMessage) {
		super(aOwner, aTitle, true);

		iProgressBar = new JProgressBar(aMinimum, aMaximum);
		iMessage = new JLabel(aMessage);

		JPanel content = new JPanel(new BorderLayout(0, 5));
		content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		content.add(iMessage, BorderLayout.NORTH);
		content.add(iProgressBar, BorderLayout.CENTER);
		setContentPane(content);
		pack();
		setLocationRelativeTo(aOwner);
	}

	/**
	 * @description	Sets the progress; the maximum closes the dialog.
	 * @param aValue	New value of the bar
	 */
	public void setValue(int aValue) {
		iProgressBar.setValue(aValue);

		if (aValue >= getMaximum()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					dispose();
				}
			});
		}
	}

	/**
	 * @param aMessage	Message shown above the bar
	 */
	public void setMessage(String aMessage) {
		iMessage.setText(aMessage);
	}

	/**
	 * @return	Value that marks the end of the work
	 */
	public int getMaximum() {
		return iProgressBar.getMaximum();
	}

	/**
	 * @description	Shows the dialog only while the work is not done yet, so a scan that ended before it is
	 * shown does not leave it open.
	 */
	public void setVisible(boolean aVisible) {
		if (aVisible && (iProgressBar.getValue() >= getMaximum())) {
			return;
		}
		super.setVisible(aVisible);
	}
}
