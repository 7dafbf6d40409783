package it.aton.proj.libs.aclient.gui.events;

import it.aton.proj.libs.aclient.gui.WindowDecorator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EventObject;

/**
 * Base class for all the Events; contains a protected method to launch the associated method (called by the various listeners).
 * 
 *
 */
abstract public class Events {
	/** The name of the associated method */
	private String event;

	private Method callback;
	private WindowDecorator decorator;
	private Boolean paramPassing;

	public Events(WindowDecorator decorator, String event, Method callback, Boolean paramPassing) {
		this.event = event;
		this.callback = callback;
		this.decorator = decorator;
		this.paramPassing = paramPassing;
	}

	/**
	 * Invokes the callback on the decorator when the given listener method name matches the registered event.
	 */
	protected void launch(String eventName, EventObject evtobj) {
		// One instance serves one event name; the other methods of the same listener interface do
		// nothing.
		if (event.equals(eventName)) {
			try {
				// Unboxed here, so null throws; true needs a one-parameter callback, false a
				// no-parameter one.
				if (paramPassing) {
					callback.invoke(decorator, evtobj);
				} else {
					callback.invoke(decorator);
				}
			} catch (IllegalArgumentException e) {
				// Exceptions from the callback are printed and not rethrown.
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}
}
