package eu.belbetra.tools.flow.gui.components;

import com.sun.awt.AWTUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;

/**
 * 
 * A translucent notification dialog shown in the top-right corner of its owner frame.
 * 
 */
public class NotifyDialog extends JDialog {

	public static enum NotifyType {
		INFO("Info"), WARNING("Warning"), ERROR("Error"), CRITICAL("Critical");
		private final Icon icon;

		private NotifyType(String iconName) {
			this.icon = new ImageIcon(NotifyDialog.class.getResource("/images/" + iconName + "_32.png"));
		}

		public Icon getIcon() {
			return icon;
		}
	}

	/**
	 * A thread fading out the window and then disposing it; an interrupt during the fade disposes it at once
	 */
	private class FadingThread extends Thread {
		public FadingThread() {
			setDaemon(true);
		}

		@Override
		public void run() {
			try {
				try {
					sleep(1200);
				} catch (Exception e) {
					// ignore
				}
				// Starts at the 0.8 opacity set in the constructor and drops by 0.1 every 70 ms,
				// roughly 0.6 s in all.
				for (float i = 0.8f; i >= 0f; i -= 0.1) {
					AWTUtilities.setWindowOpacity(NotifyDialog.this, i);
					sleep(70);
				}

			} catch (InterruptedException e) {
				return;
			} finally {
				// Runs on every exit, including the interrupt return, so the dialog is disposed
				// whenever run() ends.
				NotifyDialog.this.dispose();
			}
		}
	}

	/**
	 * A Thread can be started only once: the constructor starts this one when fading
	 * automatically, otherwise the first close() does.
	 */
	private final FadingThread fadingThread = new FadingThread();

	/**
	 * parent and menubar are dereferenced in position() and must not be null. The dialog is made
	 * visible before the constructor returns.
	 */
	public NotifyDialog(String row1, String row2, NotifyType type, boolean fadeAutomatically, Menubar menubar, Frame parent) {
		super(parent);

		lblDate.setForeground(Color.WHITE);
		lblDate.setFont(new Font("Tahoma", Font.ITALIC, 9));
		lblClickToClose.setForeground(Color.WHITE);
		lblClickToClose.setFont(new Font("Tahoma", Font.ITALIC, 9));

		this.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				close(fadeAutomatically);
			}
		});

		this.addKeyListener(new KeyAdapter() {

			@Override
			public void keyTyped(KeyEvent e) {
				close(fadeAutomatically);
			}
		});

		setResizable(false);
		setUndecorated(true);
		setModal(type == NotifyType.CRITICAL);
		lblClickToClose.setVisible(!fadeAutomatically);
		if (type == NotifyType.CRITICAL)
			lblClickToClose.setText("Click to log out ");

		AWTUtilities.setWindowOpacity(this, 0.8f);

		lblRow1.setHorizontalAlignment(SwingConstants.LEFT);
		lblRow1.setForeground(Color.WHITE);
		lblRow1.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblRow1.setText(row1);

		lblRow2.setHorizontalAlignment(SwingConstants.LEFT);
		lblRow2.setForeground(Color.WHITE);
		lblRow2.setFont(new Font("Tahoma", Font.PLAIN, 14));
		lblRow2.setText(row2);
		lblIcon.setIcon(new ImageIcon(NotifyDialog.class.getResource("/images/Error_32.png")));
		this.lblIcon.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblIcon.setIcon(type.getIcon());
		GroupLayout groupLayout = new GroupLayout(getContentPane());
		groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(Alignment.LEADING).addComponent(panel, GroupLayout.DEFAULT_SIZE, 294, Short.MAX_VALUE));
		groupLayout.setVerticalGroup(groupLayout.createParallelGroup(Alignment.LEADING).addComponent(panel, GroupLayout.DEFAULT_SIZE, 95, Short.MAX_VALUE));

		GroupLayout gl_panel = new GroupLayout(panel);
		gl_panel.setHorizontalGroup(
			gl_panel.createParallelGroup(Alignment.TRAILING)
				.addGroup(gl_panel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
							.addGroup(gl_panel.createSequentialGroup()
								.addComponent(lblIcon)
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addGroup(gl_panel.createParallelGroup(Alignment.TRAILING)
									.addComponent(lblRow1, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
									.addComponent(lblRow2, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE))
								.addGap(72))
							.addComponent(lblClickToClose, Alignment.TRAILING))
						.addComponent(lblDate, Alignment.TRAILING))));
		gl_panel.setVerticalGroup(
			gl_panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel.createSequentialGroup()
					.addComponent(lblDate)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_panel.createSequentialGroup()
							.addGroup(gl_panel.createParallelGroup(Alignment.TRAILING)
								.addComponent(lblIcon, GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE)
								.addGroup(gl_panel.createSequentialGroup()
									.addComponent(lblRow1, GroupLayout.DEFAULT_SIZE, 24, Short.MAX_VALUE)
									.addPreferredGap(ComponentPlacement.UNRELATED)
									.addComponent(lblRow2, GroupLayout.PREFERRED_SIZE, 36, GroupLayout.PREFERRED_SIZE)))
							.addContainerGap())
						.addComponent(lblClickToClose, Alignment.TRAILING))));

		panel.setBorder(new MatteBorder(1, 1, 1, 1, new Color(0, 0, 0)));
		panel.setBackground(Color.GRAY);
		panel.setLayout(gl_panel);
		getContentPane().setLayout(groupLayout);

		// pack() must run before position(), which reads getWidth().
		pack();
		position(parent, menubar);

		// Started before setVisible because a CRITICAL dialog is modal and setVisible(true) then
		// blocks until the dialog is closed.
		if (fadeAutomatically)
			fadingThread.start();
		setVisible(true);
	}

	/**
	 * Positions this dialog in the upper-right corner of the parent frame, below the menubar
	 * @param parent - the parent
	 * @param menubar - the menubar
	 */
	private void position(Frame parent, Menubar menubar) {
		// The right edge sits 2 px inside the frame's right inset; e.g. frame x 100, width 800,
		// right inset 8 and dialog width 300 give x = 590.
		int x = parent.getLocation().x + parent.getSize().width - parent.getInsets().right - getWidth() - 2;
		// E.g. frame y 50, menubar height 25 and top inset 30 give y = 110.
		int y = parent.getLocation().y + 5 + menubar.getHeight() + parent.getInsets().top;
		setLocation(x, y);
	}

	/**
	 * Closes the dialog: starts the fading if it is not running yet, then interrupts it
	 */
	private void close(boolean fadeAutomatically) {
		// When not fading automatically the thread is started here and the interrupt lands in the
		// swallowed 1200 ms wait, so a click runs the whole fade without the pause. When fading
		// automatically a click during the wait skips to the fade, and a click during the fade
		// disposes at once. Only the first click starts it: a second one, e.g. of a double click,
		// just interrupts.
		if (!fadeAutomatically && fadingThread.getState() == Thread.State.NEW)
			fadingThread.start();
		fadingThread.interrupt();
	}

	private static final long serialVersionUID = 3508130363117440577L;

	/* Component */
	private final JPanel panel = new JPanel();
	private final JLabel lblIcon = new JLabel("");
	private final JLabel lblRow1 = new JLabel("New label");
	private final JLabel lblRow2 = new JLabel("New label");
	private final JLabel lblClickToClose = new JLabel("Click to close ");
	/**
	 * The time is taken when the dialog is built, in the default SimpleDateFormat pattern of the
	 * default locale.
	 */
	private final JLabel lblDate = new JLabel(new SimpleDateFormat().format(new Date()) + " ");
}
