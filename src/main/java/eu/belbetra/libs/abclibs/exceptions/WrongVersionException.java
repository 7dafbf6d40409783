/*
 * Thrown by RequestParams.load when the first header byte is not the supported version, and by
 * ResponseParams.load for the matching status.
 */
package eu.belbetra.libs.abclibs.exceptions;

public class WrongVersionException extends HandshakeException {
	
	public WrongVersionException() {
		super();
	}

  public WrongVersionException(String message, Throwable cause) {
          super(message, cause);
  }

  public WrongVersionException(String message) {
          super(message);
  }

  public WrongVersionException(Throwable cause) {
          super(cause);
  }
}
