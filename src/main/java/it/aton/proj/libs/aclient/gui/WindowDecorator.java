package it.aton.proj.libs.aclient.gui;

import it.aton.proj.libs.aclient.gui.events.EventParameters;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Method;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Base of the companion classes: holds the window, binds the events of its components to public
 * methods of the subclass by name, and offers the usual message, question and file dialogs.
 */
public class WindowDecorator {

	protected final Window gui;

	public WindowDecorator(Window gui) {
		this.gui = gui;
	}

	/**
	 * iconPath is a classpath resource, e.g. "/images/Icon.png".
	 */
	public WindowDecorator(Window gui, String iconPath) {
		this(gui);
		gui.setIconImage(new ImageIcon(WindowDecorator.class.getResource(iconPath)).getImage());
	}

	public static void useNativeLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When component fires the event, calls the public method methodName of this object, passing
	 * the event object if the method takes it, nothing otherwise.
	 */
	protected void addBinding(Component component, EventType type, String methodName) {
		EventParameters params = type.getParams();
		try {
			Method callback;
			boolean paramPassing = true;
			try {
				callback = getClass().getMethod(methodName, params.getEventParamType());
			} catch (NoSuchMethodException e) {
				callback = getClass().getMethod(methodName);
				paramPassing = false;
			}
			Object listener = params.getEventType()
					.getConstructor(WindowDecorator.class, String.class, Method.class, Boolean.class)
					.newInstance(this, type.getEventName(), callback, paramPassing);
			component.getClass().getMethod(params.getAdderMethod(), params.getListenerType()).invoke(component, listener);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot bind " + methodName + " to " + type, e);
		}
	}

	/**
	 * Shows the window; for a modal dialog, returns when it is closed.
	 */
	protected void run() {
		gui.setVisible(true);
	}

	protected void maximize() {
		((Frame) gui).setExtendedState(Frame.MAXIMIZED_BOTH);
	}

	public void bringToFront() {
		if (gui instanceof Frame)
			((Frame) gui).setState(Frame.NORMAL);
		gui.toFront();
	}

	protected boolean askConfirmation(String message) {
		return askConfirmation(message, true);
	}

	/**
	 * True if the user answers Yes; defaultYes tells which button starts selected.
	 */
	protected boolean askConfirmation(String message, boolean defaultYes) {
		Object[] options = { UIManager.getString("OptionPane.yesButtonText"), UIManager.getString("OptionPane.noButtonText") };
		return JOptionPane.showOptionDialog(gui, message, "Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
				null, options, options[defaultYes ? 0 : 1]) == 0;
	}

	/**
	 * Null if cancelled.
	 */
	protected String askText(String message) {
		return JOptionPane.showInputDialog(gui, message);
	}

	protected String askText(String message, String initialValue) {
		return JOptionPane.showInputDialog(gui, message, initialValue);
	}

	/**
	 * Null if cancelled.
	 */
	protected File selFileForLoad(String title) {
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle(title);
		return fc.showOpenDialog(gui) == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
	}

	protected File selFileForSave(String title) {
		return selFileForSave(title, null);
	}

	protected File selFileForSave(String title, String defaultFileName) {
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle(title);
		if (defaultFileName != null)
			fc.setSelectedFile(new File(fc.getCurrentDirectory(), defaultFileName));
		return fc.showSaveDialog(gui) == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
	}

	public void reportError(String message) {
		JOptionPane.showMessageDialog(gui, message, "Error", JOptionPane.ERROR_MESSAGE);
	}

	public void reportWarning(String message) {
		JOptionPane.showMessageDialog(gui, message, "Warning", JOptionPane.WARNING_MESSAGE);
	}

	public void reportInfo(String message) {
		JOptionPane.showMessageDialog(gui, message, "Information", JOptionPane.INFORMATION_MESSAGE);
	}

	public void reportException(Exception e) {
		e.printStackTrace();
		reportError(e.getMessage() != null ? e.getMessage() : e.toString());
	}
}
