package eu.belbetra.proj.storage.service.exceptions;

/**
 * Exception thrown when an error is encountered in the storage layer
 */
public class EntityNotPresentException extends StorageException {
	/**
	 * Same value as in EntityAlreadyPresentException. The classes differ, so serialization is not
	 * affected.
	 */
	private static final long serialVersionUID = 5229989581142672882L;
	public EntityNotPresentException(String msg) {
		super(msg);
	}
}
