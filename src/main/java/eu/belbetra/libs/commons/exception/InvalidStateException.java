package eu.belbetra.libs.commons.exception;

/**
 * Exception occuring when an object is NOT in the correct state , not able to be used , for a specific method ,
 * like if a component state should be ACTIVE but is INACTIVE at invocation time
 */
public class InvalidStateException extends Exception {

	private static final long serialVersionUID = -8091759870755799234L;

	
    /**
     * Only forms that take a message or a cause exist. There is no no-argument constructor here.
     */
    public InvalidStateException(String entity) {
        super(entity);
    }
    
	public InvalidStateException(String entity, Throwable cause) {
		super(entity,cause);
	}
	
	public InvalidStateException(Throwable cause) {
		super(cause);
	}
}
