/*
 * A HandshakeException subtype, caught by handlers of either type.
 */
package eu.belbetra.libs.abclibs.exceptions;

public class AuthFailedException extends HandshakeException {

	public AuthFailedException() {
		super();
	}

	public AuthFailedException(String message) {
		super(message);
	}
}
