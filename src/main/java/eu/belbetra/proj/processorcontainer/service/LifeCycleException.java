/*
 * Checked exception whose message is given directly or built with String.format from a pattern and
 * arguments.
 */
package eu.belbetra.proj.processorcontainer.service;

public class LifeCycleException extends Exception {

	private static final long serialVersionUID = 47621205402647660L;

	public LifeCycleException(String message) {
		super(message);
	}


	public LifeCycleException(String fmt, Object... args) {
		super(String.format(fmt, args));
	}

}
