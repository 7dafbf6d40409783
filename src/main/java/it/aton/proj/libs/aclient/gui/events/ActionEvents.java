/*
 * Bridges AWT action notifications to a reflective callback on a WindowDecorator; actionPerformed
 * forwards its event to launch, which calls the callback only for the registered name.
 */
package it.aton.proj.libs.aclient.gui.events;

import it.aton.proj.libs.aclient.gui.WindowDecorator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;

/**
 * All Action Event;
 * each Event is related to a Listener
 * 
 *
 */
public class ActionEvents extends Events implements ActionListener {
	/**
	 * Bundles the adder method name, event class, listener interface and this class.
	 */
	public static final EventParameters PARAMS = new EventParameters("addActionListener", ActionEvent.class,
			ActionListener.class, ActionEvents.class);

	public ActionEvents(WindowDecorator decorator, String event, Method callback, Boolean paramPassing) {
		super(decorator, event, callback, paramPassing);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		launch("actionPerformed", event);
	}
}
