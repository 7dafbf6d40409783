/*
 * Turns AWT focus notifications into reflective calls on a WindowDecorator; each listener method
 * passes its own name to launch, so one instance reacts to either gained or lost.
 */
package it.aton.proj.libs.aclient.gui.events;

import it.aton.proj.libs.aclient.gui.WindowDecorator;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Method;

/**
 * All Focus Event;
 * each Event is related to a Listener
 * 
 *
 */
public class FocusEvents extends Events implements FocusListener {
	public static final EventParameters PARAMS = new EventParameters("addFocusListener", FocusEvent.class,
			FocusListener.class, FocusEvents.class);

	public FocusEvents(WindowDecorator decorator, String event, Method callback, Boolean paramPassing) {
		super(decorator, event, callback, paramPassing);
	}

	@Override
	public void focusGained(FocusEvent event) {
		launch("focusGained", event);
	}

	@Override
	public void focusLost(FocusEvent event) {
		// For an instance registered as "focusLost", focusGained matches nothing while this call
		// invokes the callback.
		launch("focusLost", event);
	}
}
