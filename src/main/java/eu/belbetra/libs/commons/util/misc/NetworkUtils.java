/*
 * Checks whether a host answers by running InetAddress.isReachable with timeout milliseconds on a
 * ThreadUtils pool thread and waiting at most that same timeout for it. A wait that runs out is
 * reported as false rather than as an exception.
 */
package eu.belbetra.libs.commons.util.misc;

import eu.belbetra.libs.commons.util.threads.InterruptibleCallable;
import eu.belbetra.libs.commons.util.threads.ThreadUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class NetworkUtils {

	private NetworkUtils() {
		// Prevent instantiation
	}
	
	public static boolean isReachable(final InetAddress iAddress, final int timeout) throws IOException, InterruptedException {
		InterruptibleCallable<Boolean, IOException> callable;
		callable = new InterruptibleCallable<Boolean, IOException>() {
			@Override
			public Boolean call() throws IOException {
				return iAddress.isReachable(timeout);
			}
		};
		try {
			return ThreadUtils.call(callable, timeout, TimeUnit.MILLISECONDS);
		}
		catch (TimeoutException e) {
			return false;
		}
	}
	
}
