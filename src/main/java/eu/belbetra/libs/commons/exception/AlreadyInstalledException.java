package eu.belbetra.libs.commons.exception;

/**
 * Exception occuring when an installer wants to install stuff that is already installed.
 */
public class AlreadyInstalledException extends Exception {

	private static final long serialVersionUID = -8091759870755799234L;

	
    /**
     * The entity text becomes the exception message. No cause is kept.
     */
    public AlreadyInstalledException(String entity) {
        super(entity);
    }
}
