/*
 * Runs callables on one shared cached thread pool with a bounded wait, and wraps runnables so that
 * an overlapping call is skipped.
 */
package eu.belbetra.libs.commons.util.threads;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Thread-related utility methods
 * 
 * @category Utility.Threads
 */
public class ThreadUtils {

	private static final ExecutorService EXECUTOR_SERVICE = Executors.newCachedThreadPool();
	private static final AtomicInteger THREAD_COUNT = new AtomicInteger(0); 
	
	private ThreadUtils() {
		// Prevent instantiation
	}
	
	/**
	 * A TimeoutException reaches the caller without cancelling the task. An interrupt of the
	 * waiting thread cancels the task with interruption before being rethrown. While the task
	 * runs, its pool thread carries a counter-numbered name.
	 */
	public static <V, E extends Exception> V call(final InterruptibleCallable<V, E> interruptibleCallable, long timeout, TimeUnit unit) throws E, InterruptedException, TimeoutException {
		Future<V> f = EXECUTOR_SERVICE.submit(new InterruptibleCallable<V, E>() {
			@Override
			public V call() throws InterruptedException, E {
				try {
					Thread.currentThread().setName("ThreadUtils-" + THREAD_COUNT.getAndIncrement());
					return interruptibleCallable.call();
				}
				finally {
					Thread.currentThread().setName("ThreadUtils-inactive");
				}
			}
		});
		try {
			return f.get(timeout, unit);
		}
		catch (InterruptedException e) {
			f.cancel(true);
			throw e;
		}
		catch (ExecutionException e) {
			// Unchecked exceptions and errors are rethrown as they are, and any other cause is
			// cast to E.
			final Throwable cause = e.getCause();
			if(cause instanceof RuntimeException) {
				throw (RuntimeException)cause;
			}
			if(cause instanceof Error) {
				throw (Error)cause;
			}
			throw (E)(Exception)cause;
		}
		
	}
	
	private static class NonConcurrentRunnable implements Runnable {

		private final Runnable payload;
		private final Lock lock = new ReentrantLock();
		
		protected NonConcurrentRunnable(Runnable payload) {
			this.payload = payload;
		}
		
		public void run() {
			// A call that finds the payload already running returns at once without running it,
			// rather than waiting.
			if(!lock.tryLock()) return;
			try {
				payload.run();
			}
			finally {
				lock.unlock();
			}
		}
		
	}

	public static Runnable nonConcurrent(Runnable runnable) {
		return new NonConcurrentRunnable(runnable);
	}
	
}
