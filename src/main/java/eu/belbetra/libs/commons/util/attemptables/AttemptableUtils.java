package eu.belbetra.libs.commons.util.attemptables;

public class AttemptableUtils {

	private AttemptableUtils() {
		// Prevent instantiation
	}

	/**
	 * Attempt execution with retries.
	 *
	 * @param attemptable
	 *            the action to execute
	 * @param maxRetries
	 *            the maximum number of retries, value -1 means we retry until the timeout is reached. A retry could be
	 *            the execution of the action if fail, or the wait for the action that has failed in the last try
	 * @param waitIfFail
	 *            time to wait (in ms) after an execution has failed. Must be at least 0.
	 * @param timeoutIfFail
	 *            time to wait until the method stop to retry, if the execution has always failed, and the maxRetry
	 *            hasn't been reached. Value -1 means that we don't care about the timeout
	 * @return the result of the last try if an execution has not failed
	 * @throws AttemptableException
	 *             if the retries have been exhausted and the last try has failed
	 * @throws InterruptedException
	 *             if the thread has been interrupt by another external process
	 */
	public static <T> T attemptExecution(Attemptable<T> attemptable, int maxRetries, long waitIfFail, long timeoutIfFail) throws AttemptableException,
			InterruptedException {
		// At least one limit must bound the loop. maxRetries is -1 or at least 1, and -1 for both
		// maxRetries and timeoutIfFail is rejected because it would retry forever.
		if (maxRetries != -1 && maxRetries < 1 || waitIfFail < 0 || timeoutIfFail < -1 || (maxRetries == -1 && timeoutIfFail == -1)) {
			throw new IllegalArgumentException("maxRetries != -1 && maxRetries < 1 || "
					+ "waitMillis < 0 || timeOutMillis < -1L || maxRetries == -1 && timeOutMillis == -1L");
		}
		AttemptableException lastThrow = null;
		boolean goToNextRetry = true;
		int tryRemaining = maxRetries;
		// The deadline is fixed before the first attempt, so both attempt time and sleep time
		// count. For example, a timeout of 5000 started at t=1000 stops retrying once t>=6000.
		long endDate = timeoutIfFail == -1 ? -1 : System.currentTimeMillis() + timeoutIfFail;
		while (goToNextRetry) {
			try {
				return attemptable.attempt();
			} catch (AttemptableException e) {
				lastThrow = e;
			}
			// This also sleeps after the final failed attempt, before the exit check.
			Thread.sleep(waitIfFail);

			// tryRemaining counts total attempts, so maxRetries 3 means three calls to attempt().
			// The loop stops at whichever limit is reached first.
			goToNextRetry = !(maxRetries != -1 && --tryRemaining <= 0) && !(endDate != -1 && System.currentTimeMillis() >= endDate);
		}
		// lastThrow is never null here, because the loop only exits this way after at least one
		// caught failure.
		throw lastThrow;
	}

}
