/*
 * Turns AWT window lifecycle notifications into reflective calls on a WindowDecorator; all seven
 * WindowListener methods forward their own name and event to launch, which invokes the stored
 * callback only when that name equals the registered one.
 */
package it.aton.proj.libs.aclient.gui.events;

import it.aton.proj.libs.aclient.gui.WindowDecorator;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Method;

/**
 * All Window Event;
 * each Event is related to a Listener
 * 
 *
 */
public class WindowEvents extends Events implements WindowListener {
	public static final EventParameters PARAMS = new EventParameters("addWindowListener", WindowEvent.class,
			WindowListener.class, WindowEvents.class);

	public WindowEvents(WindowDecorator decorator, String event, Method callback, Boolean paramPassing) {
		super(decorator, event, callback, paramPassing);
	}

	public void windowActivated(WindowEvent e) {
		launch("windowActivated", e);
	}

	public void windowClosed(WindowEvent e) {
		launch("windowClosed", e);
	}

	public void windowClosing(WindowEvent e) {
		// windowClosing and windowClosed are distinct names, so a callback registered for one is
		// not fired by the other.
		launch("windowClosing", e);
	}

	public void windowDeactivated(WindowEvent e) {
		launch("windowDeactivated", e);
	}

	public void windowDeiconified(WindowEvent e) {
		launch("windowDeiconified", e);
	}

	public void windowIconified(WindowEvent e) {
		launch("windowIconified", e);
	}

	public void windowOpened(WindowEvent e) {
		launch("windowOpened", e);
	}
}
