package eu.belbetra.proj.storage.service.exceptions;

/**
 * Exception thrown when an error is encountered in the storage layer
 */
public class EntityAlreadyPresentException extends StorageException {
	/**
	 * Same value as in EntityNotPresentException. The classes differ, so serialization is not
	 * affected.
	 */
	private static final long serialVersionUID = 5229989581142672882L;
	public EntityAlreadyPresentException(String msg) {
		super(msg);
	}
}
