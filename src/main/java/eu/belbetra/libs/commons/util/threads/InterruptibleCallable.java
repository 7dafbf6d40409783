/*
 * Callable whose call declares InterruptedException plus one checked type E, which
 * ThreadUtils.call rethrows as E.
 */
package eu.belbetra.libs.commons.util.threads;

import java.util.concurrent.Callable;

public interface InterruptibleCallable<V, E extends Exception> extends Callable<V> {

	@Override
    public V call() throws InterruptedException, E;
	
}
