/*
 * Bridges Swing change notifications to a reflective WindowDecorator callback; stateChanged passes
 * its event to launch, which invokes the callback only if the registered event name is
 * "stateChanged".
 */
package it.aton.proj.libs.aclient.gui.events;

import it.aton.proj.libs.aclient.gui.WindowDecorator;

import java.lang.reflect.Method;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * All Change Event;
 * each Event is related to a Listener
 * 
 *
 */
public class ChangeEvents extends Events implements ChangeListener {
	public static final EventParameters PARAMS = new EventParameters("addChangeListener", ChangeEvent.class,
			ChangeListener.class, ChangeEvents.class);

	public ChangeEvents(WindowDecorator decorator, String event, Method callback, Boolean paramPassing) {
		super(decorator, event, callback, paramPassing);
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// When paramPassing is false the callback gets no arguments and the event is dropped.
		launch("stateChanged", e);
	}
}
