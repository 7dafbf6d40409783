/*
 * Turns AWT key notifications into reflective calls on a WindowDecorator; keyPressed, keyReleased
 * and keyTyped each pass their own name to launch, which fires the callback only for the one
 * registered name.
 */
package it.aton.proj.libs.aclient.gui.events;

import it.aton.proj.libs.aclient.gui.WindowDecorator;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Method;

/**
 * All Keyboard Event;
 * each Event is related to a Listener
 * 
 *
 */
public class KbdEvents extends Events implements KeyListener {
	public static final EventParameters PARAMS = new EventParameters("addKeyListener", KeyEvent.class, KeyListener.class,
			KbdEvents.class);

	public KbdEvents(WindowDecorator decorator, String event, Method callback, Boolean paramPassing) {
		super(decorator, event, callback, paramPassing);
	}

	@Override
	public void keyPressed(KeyEvent event) {
		launch("keyPressed", event);
	}

	@Override
	public void keyReleased(KeyEvent event) {
		launch("keyReleased", event);
	}

	@Override
	public void keyTyped(KeyEvent event) {
		// Reflection failures inside the callback call are printed, not rethrown, so key dispatch
		// continues.
		launch("keyTyped", event);
	}
}
