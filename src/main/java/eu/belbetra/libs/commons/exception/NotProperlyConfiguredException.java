package eu.belbetra.libs.commons.exception;

/**
 * Exception occuring when a object cannot be called because it's properties are not properly configured 
 */
public class NotProperlyConfiguredException extends Exception {

	private static final long serialVersionUID = -5033071017791647517L;

	/**
	 * The no-argument form leaves the message null, so code reading getMessage must allow for
	 * null.
	 */
	public NotProperlyConfiguredException() {
		super();
	}

	public NotProperlyConfiguredException(String entity) {
		super(entity);
	}
	
	public NotProperlyConfiguredException(Throwable cause) {
		super(cause);
	}
	
	public NotProperlyConfiguredException(String entity, Throwable cause) {
		super(entity,cause);
	}
	
}
