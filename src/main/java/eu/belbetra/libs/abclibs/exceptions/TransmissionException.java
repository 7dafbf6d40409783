/*
 * Only wraps a cause; there is no message-only constructor.
 */
package eu.belbetra.libs.abclibs.exceptions;

public class TransmissionException extends ABCLibException {

	public TransmissionException(Throwable cause) {
		super(cause);
	}
}
