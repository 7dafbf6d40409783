/*
 * Thrown by RequestParams.load for an anonymous call to an unregistered service, and by
 * ResponseParams.load for the matching status byte.
 */
package eu.belbetra.libs.abclibs.exceptions;

public class UnknownServiceException extends HandshakeException {
	
	public UnknownServiceException() {
		super();
	}

  public UnknownServiceException(String message, Throwable cause) {
          super(message, cause);
  }

  public UnknownServiceException(String message) {
          super(message);
  }

  public UnknownServiceException(Throwable cause) {
          super(cause);
  }
}
