package eu.belbetra.libs.commons.util.threads;

import java.util.concurrent.Exchanger;

/**
 * Runs setUpAction, processAction for each payload, and tearDownAction on one daemon worker
 * thread. Each caller step hands over through exchangerGo and waits on exchangerBack for the
 * worker's Throwable or null, which is rethrown in the caller.
 */
public abstract class Pipeline<PayloadType> {

	private final Thread worker;
	private final Exchanger<PayloadType> exchangerGo;
	private final Exchanger<Throwable> exchangerBack;
	private volatile boolean terminated = false;
	
	public Pipeline() {
		exchangerGo = new Exchanger<>();
		exchangerBack = new Exchanger<>();
		worker = new Thread("Pipeline worker of object #"+toString()) {
			@Override
			public void run() {
				Pipeline.this.run();
			}
		};
		worker.setDaemon(true);
	}
	
	private final void run() {
		Throwable e = null;
		// Call set-up action
		try {
			setUpAction();
		}
		catch(Throwable t) {
			e = t;
		}
		// start() waits on this exchange, so a set-up failure is thrown from start().
		try { exchangerBack.exchange(e); } catch(InterruptedException i) { return; }
		// Handle actions
		for(;;) {
			// Checked before each wait. terminate() also interrupts, which ends a pending
			// exchangerGo wait.
			if(worker.isInterrupted() || terminated) break;
			try {
				PayloadType payload = exchangerGo.exchange(null);
				e = null;
				try { processAction(payload); }
				catch(Throwable t) { e = t; }
				exchangerBack.exchange(e);
			}
			catch(InterruptedException i) { break; }
		}
		// terminate() interrupts before it sets the flag, so no interrupt is still to come: one
		// left pending is cleared here, or it would fail the last exchange with terminate().
		Thread.interrupted();
		// Call tear-down action
		e = null;
		try { tearDownAction(); }
		catch(Throwable t) {
			e = t;
			try { exchangerBack.exchange(e); } catch(InterruptedException i) { return; }
			return;
		}
		// The tear-down outcome, null or thrown, is what terminate() receives and rethrows.
		try { exchangerBack.exchange(null); } catch(InterruptedException i) { return; }
	}
	
	// Subclass implements the following methods
	
	protected abstract void setUpAction() throws Throwable;
	
	protected abstract void processAction(PayloadType payload) throws Throwable;
	
	protected abstract void tearDownAction() throws Throwable;
	
	public synchronized void start() throws Throwable {
		worker.start();
		Throwable e = exchangerBack.exchange(null);
		if(e != null) throw e;
	}
	
	/**
	 * synchronized keeps one payload in flight, so the go and back exchanges pair up.
	 */
	public synchronized void process(PayloadType payload) throws Throwable {
		exchangerGo.exchange(payload);
		Throwable e = exchangerBack.exchange(null);
		if(e != null) throw e;
	}
	
	public synchronized void terminate() throws Throwable {
		worker.interrupt();
		terminated = true;
		try {
			Throwable e = exchangerBack.exchange(null);
			if(e != null) throw e;
		}
		catch (InterruptedException e) { /* Ignore interruption */ }
	}
	
}
