package eu.belbetra.libs.commons.exception;

/**
 * Exception occuring when an entity is required to NOT be found by a method
 */
public class EntityFoundException extends Exception {

	private static final long serialVersionUID = 8441448837587028162L;

	public EntityFoundException() {
		super();
	}

	public EntityFoundException(String entity) {
		super(entity);
	}
	
	/**
	 * With only a cause, the message is taken from the cause's toString, or stays null.
	 */
	public EntityFoundException(Throwable cause) {
		super(cause);
	}
	
	public EntityFoundException(String entity, Throwable cause) {
		super(entity,cause);
	}
	
}
