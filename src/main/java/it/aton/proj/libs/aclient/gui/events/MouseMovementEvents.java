/*
 * Turns AWT mouse motion notifications into reflective calls on a WindowDecorator; it shares
 * MouseEvent as argument type with MouseEvents but registers through addMouseMotionListener, and
 * launch fires the callback only for the registered name.
 */
package it.aton.proj.libs.aclient.gui.events;

import it.aton.proj.libs.aclient.gui.WindowDecorator;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.lang.reflect.Method;

/**
 * All Mouse Movement Event;
 * each Event is related to a Listener
 * 
 *
 */
public class MouseMovementEvents extends Events implements MouseMotionListener {
	public static final EventParameters PARAMS = new EventParameters("addMouseMotionListener", MouseEvent.class,
			MouseMotionListener.class, MouseMovementEvents.class);

	public MouseMovementEvents(WindowDecorator decorator, String event, Method callback, Boolean paramPassing) {
		super(decorator, event, callback, paramPassing);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		launch("mouseDragged", e);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// An instance registered as "mouseDragged" ignores these calls, since the names differ.
		launch("mouseMoved", e);
	}
}
