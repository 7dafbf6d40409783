/*
 * Checked exception that Attemptable.attempt throws to report a failed try.
 * AttemptableUtils.attemptExecution catches it, tries again, and rethrows the last one once its
 * retries or time run out.
 */
package eu.belbetra.libs.commons.util.attemptables;

public class AttemptableException extends Exception {

	private static final long serialVersionUID = 1L;

	public AttemptableException() {
		super();
	}

	protected AttemptableException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public AttemptableException(String message, Throwable cause) {
		super(message, cause);
	}

	public AttemptableException(String message) {
		super(message);
	}

	public AttemptableException(Throwable cause) {
		super(cause);
	}

}
