/*
 * Always carries a message, optionally a cause; there is no bare constructor.
 */
package eu.belbetra.libs.abclibs.exceptions;

public class ProtocolException extends ABCLibException {

	public ProtocolException(String message) {
		super(message);
	}

	public ProtocolException(String message, Throwable cause) {
		super(message, cause);
	}
}
