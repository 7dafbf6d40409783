/*
 * Turns AWT mouse button and crossing notifications into reflective calls on a WindowDecorator;
 * each handler passes its own name to launch, which compares it with the registered event name and
 * invokes the callback only on a match.
 */
package it.aton.proj.libs.aclient.gui.events;

import it.aton.proj.libs.aclient.gui.WindowDecorator;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Method;

/**
 * All Mouse Event;
 * each Event is related to a Listener
 * 
 *
 */
public class MouseEvents extends Events implements MouseListener {
	public static final EventParameters PARAMS = new EventParameters("addMouseListener", MouseEvent.class,
			MouseListener.class,
			MouseEvents.class);

	public MouseEvents(WindowDecorator decorator, String event, Method callback, Boolean paramPassing) {
		super(decorator, event, callback, paramPassing);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		launch("mouseClicked", e);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		launch("mouseEntered", e);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		launch("mouseExited", e);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		launch("mousePressed", e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		launch("mouseReleased", e);
	}

	public void mouseDragged(MouseEvent e) {
		launch("mouseDragged", e);
	}
}
