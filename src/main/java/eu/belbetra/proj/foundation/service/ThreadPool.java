/*
 * Runs named tasks, optionally after a delay in milliseconds; executeWithMonitor returns a Future
 * for tracking or cancelling, execute returns nothing, and getRawPool exposes the executor.
 */
package eu.belbetra.proj.foundation.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public interface ThreadPool {
	public Future<?> executeWithMonitor(String threadName, Runnable payload);
	public Future<?> executeWithMonitor(String threadName, Runnable payload, long delayInMillis);
	public void execute(String threadName, Runnable payload);
	public void execute(String threadName, Runnable payload, long delayInMillis);
	public ExecutorService getRawPool();
}
