package eu.belbetra.libs.commons.util.threads;

/**
 * ThreadGate synchronizes a series of threads in a way that allows one to "open" or "close" the gate, thus blocking or
 * allowing all the threads waiting for this particular gate.
 * 
 * @category Utility.Threads
 */
public class ThreadGate {

	private final Object monitor = new Object();
	private boolean closed = false;
	
	/**
	 * Waiters are woken only on a closed-to-open change. Opening an open gate does nothing.
	 */
	public void open() {
		synchronized(monitor) {
			if(closed) {
				closed = false;
				monitor.notifyAll();
			}
		}
	}

	public void close() {
		synchronized(monitor) {
			if(!closed) {
				closed = true;
			}
		}
	}

	/**
	 * Returns at once while the gate is open.
	 */
	public void await() throws InterruptedException {
		synchronized(monitor) {
			while(closed) monitor.wait();
		}
	}
	
}
