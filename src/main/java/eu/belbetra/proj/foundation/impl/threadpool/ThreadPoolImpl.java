/*
 * Runs named tasks on a cached thread pool, wrapping each payload in a worker that renames the
 * thread it runs on and can sleep before running. The submit-based methods return a Future and the
 * execute-based ones return nothing. Pooled threads are reused, so a thread keeps the last
 * worker's name until another worker renames it. close interrupts running workers and drops queued
 * ones.
 */
package eu.belbetra.proj.foundation.impl.threadpool;

import eu.belbetra.proj.foundation.service.ThreadPool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadPoolImpl implements ThreadPool{
	
	private static class NamedWorker implements Runnable{
		private final String threadName;
		private final Runnable payload;
		/**
		 * A delay of zero or less, including the -1 default, runs the payload at once.
		 */
		private final long delay;
		public NamedWorker(String threadName,Runnable payload, long delay){
			this.threadName = threadName;
			this.payload = payload;
			this.delay = delay;
		}
		public NamedWorker(String threadName, Runnable payload) {
			this(threadName,payload,-1L);
		}
		@Override
		public void run() {
			Thread.currentThread().setName(threadName);
			if(delay > 0L){ //asked for delay
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) { //we have been interrupted, so don't do anything, just return
					return;
				}	
			}
			payload.run();
		}
	}
	
	
	/**
	 * Threads are created on demand, and a delayed worker holds its thread for the whole sleep.
	 */
	private final ExecutorService pool = Executors.newCachedThreadPool();
	
	@Override
	public Future<?> executeWithMonitor(String threadName, Runnable payload) {
		return pool.submit(new NamedWorker(threadName, payload));
	}
	
	@Override
	public Future<?> executeWithMonitor(String threadName, Runnable payload, long delayInMillis){
		return pool.submit(new NamedWorker(threadName,payload,delayInMillis));
	}
	
	@Override
	public void execute(String threadName, Runnable payload) {
		pool.execute(new NamedWorker(threadName, payload));
	}
	
	@Override
	public void execute(String threadName, Runnable payload, long delayInMillis){
		pool.execute(new NamedWorker(threadName,payload,delayInMillis));
	}
	
	@Override
	public ExecutorService getRawPool() {
		return pool;
	}
	
	public void close(){
		// Interrupting a sleeping delayed worker makes it return without running its payload.
		pool.shutdownNow();
	}
	
}
