package eu.belbetra.libs.commons.exception;

/**
 * Exception occuring when an entity is required to be found by a method but isn't
 */
public class EntityNotFoundException extends Exception {

	private static final long serialVersionUID = -5910442401177203773L;

	public EntityNotFoundException() {
		super();
	}

	public EntityNotFoundException(String entity) {
		super(entity);
	}
	
	public EntityNotFoundException(Throwable cause) {
		super(cause);
	}
	
	/**
	 * Keeps the entity as the message and chains the underlying cause into the stack trace.
	 */
	public EntityNotFoundException(String entity, Throwable cause) {
		super(entity,cause);
	}
	
}
