package eu.belbetra.libs.commons.util.threads;

import java.util.concurrent.CountDownLatch;

/**
 * Daemon thread that repeatedly calls doCycle() and sleeps for the returned delay,
 * until it is terminated or doCycle() returns a negative delay.
 * This class is useful for any cyclic action involving a time sleep.
 * 
 * @category Utility.Threads
 */
public abstract class TerminableThread extends Thread {

	private final Barrier terminatedBarrier = new Barrier();
	private volatile boolean terminated = false;
	private volatile boolean started = false;
	
	public TerminableThread(String name) {
		super(name);
		setDaemon(true);
	}
	
	protected abstract long doCycle() throws InterruptedException;
	
	/**
	 * Repeated calls do nothing. Before start() it only marks the thread terminated, so start()
	 * then refuses. With blocking, it waits until run() exits. If the waiting caller is
	 * interrupted, the wait ends silently.
	 */
	public final void terminate(boolean blocking) {
		if(!terminated) {
			terminated = true;
			if(started) {
				super.interrupt();
				if(blocking) {
					try { terminatedBarrier.await(); } catch(InterruptedException e) { /* Ignore */ }
				}
			}
		}
	}
	
	public boolean isTerminated() { return terminated; }
	
	@Override
	public final void run() {
		try {
			for(;;) {
				if(terminated) break;
				long sleepDelay = doCycle();
				// A negative delay ends the loop after this cycle. An interrupt during doCycle or
				// sleep also ends it.
				if(sleepDelay < 0) terminated = true;
				if(terminated) break;
				sleep(sleepDelay);
			}
		}
		catch (InterruptedException e) {
			// Just leave thread
			terminated = true;
		}
		finally {
			// Released however the loop ends, including exceptions from doCycle, so blocking
			// terminate() callers are freed.
			terminatedBarrier.breakIt();
		}
	}
	
	@Override
	public synchronized void start() {
		// Starts only once, and never after terminate().
		if(started) throw new IllegalStateException("Already started");
		if(terminated) throw new IllegalStateException("Thread is terminated");
		started = true;
		super.start();
	}
	
	private static class Barrier {
		
		private final CountDownLatch latch = new CountDownLatch(1);
		
		public void await() throws InterruptedException {
			latch.await();
		}
		
		public void breakIt() {
			latch.countDown();
		}
		
	}
	
}
