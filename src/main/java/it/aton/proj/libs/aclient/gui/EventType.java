/*
 * Lists the bindable events, each pairing an EventParameters descriptor with a listener method
 * name. WindowDecorator.addBinding reads the descriptor for the callback's argument type, the
 * listener class and the adder method, and passes the name to the listener it builds.
 */
package it.aton.proj.libs.aclient.gui;

import it.aton.proj.libs.aclient.gui.events.ActionEvents;
import it.aton.proj.libs.aclient.gui.events.ChangeEvents;
import it.aton.proj.libs.aclient.gui.events.EventParameters;
import it.aton.proj.libs.aclient.gui.events.FocusEvents;
import it.aton.proj.libs.aclient.gui.events.KbdEvents;
import it.aton.proj.libs.aclient.gui.events.MouseEvents;
import it.aton.proj.libs.aclient.gui.events.MouseMovementEvents;
import it.aton.proj.libs.aclient.gui.events.WindowEvents;

/**
 * The events a handler can be bound to: the listener family and the name of the listener method.
 */
public enum EventType {
	ACTION_PERFORMED(ActionEvents.PARAMS, "actionPerformed"),
	KEY_RELEASED(KbdEvents.PARAMS, "keyReleased"),
	/**
	 * The three mouse button events share one descriptor and the two movement events another, so
	 * each group goes through the same listener type.
	 */
	MOUSE_CLICK(MouseEvents.PARAMS, "mouseClicked"),
	MOUSE_PRESSED(MouseEvents.PARAMS, "mousePressed"),
	MOUSE_RELEASED(MouseEvents.PARAMS, "mouseReleased"),
	MOUSE_DRAGGED(MouseMovementEvents.PARAMS, "mouseDragged"),
	MOUSE_MOVED(MouseMovementEvents.PARAMS, "mouseMoved"),
	STATE_CHANGED(ChangeEvents.PARAMS, "stateChanged"),
	FOCUS_LOST(FocusEvents.PARAMS, "focusLost"),
	WIN_CLOSING(WindowEvents.PARAMS, "windowClosing");

	private final EventParameters params;
	private final String eventName;

	private EventType(EventParameters params, String eventName) {
		this.params = params;
		this.eventName = eventName;
	}

	public EventParameters getParams() {
		return params;
	}

	public String getEventName() {
		return eventName;
	}
}
