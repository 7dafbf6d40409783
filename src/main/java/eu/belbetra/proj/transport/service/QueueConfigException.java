/*
 * Checked exception for queue setup errors, such as creating a duplicate name or receiving from an
 * unknown queue.
 */
package eu.belbetra.proj.transport.service;

public class QueueConfigException extends Exception {
	
	private static final long serialVersionUID = 467819101688025096L;

	public QueueConfigException() {
		super();
	}

	public QueueConfigException(String message) {
		super(message);
	}

	public QueueConfigException(String fmt, Object... args) {
		super(String.format(fmt, args));
	}

}
