package eu.belbetra.proj.storage.service.exceptions;

/**
 * Exception thrown when an error is encountered in the storage layer
 */
public class StorageException extends RuntimeException {
	private static final long serialVersionUID = -3410236415472745127L;
	public StorageException(String msg) {
		super(msg);
	}
	public StorageException(String msg, Throwable cause) {
		super(msg, cause);
	}
	public StorageException(Throwable cause) {
		super(cause);
	}
}
