package eu.belbetra.libs.commons.util.attemptables;

/**
 * A unit of work that AttemptableUtils calls repeatedly until it stops throwing
 * AttemptableException.
 */
public interface Attemptable<T> {

	/**
	 * Try to do something that can fail and could be retried
	 *
	 * @return a result
	 * @throws AttemptableException
	 *             if the operation has failed
	 * @throws InterruptedException
	 *             if the process has been interrupted
	 */
	T attempt() throws AttemptableException, InterruptedException;

}
