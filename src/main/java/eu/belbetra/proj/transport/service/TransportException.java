/*
 * Unchecked exception with plain, message and String.format-pattern constructors, so callers need
 * not declare or catch it.
 */
package eu.belbetra.proj.transport.service;

public class TransportException extends RuntimeException {
	
	private static final long serialVersionUID = 47621205402647660L;

	public TransportException() {
		super();
	}

	public TransportException(String message) {
		super(message);
	}

	public TransportException(String fmt, Object... args) {
		super(String.format(fmt, args));
	}

}
