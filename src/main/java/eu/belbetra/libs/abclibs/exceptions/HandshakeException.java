/*
 * ABCLibException subtype with constructors for a message, a cause, both or neither;
 * AuthFailedException extends it.
 */
package eu.belbetra.libs.abclibs.exceptions;

public class HandshakeException extends ABCLibException {

	public HandshakeException() {
		super();
	}

	public HandshakeException(String message) {
		super(message);
	}

	public HandshakeException(Throwable cause) {
		super(cause);
	}

	public HandshakeException(String message, Throwable cause) {
		super(message, cause);
	}
}
