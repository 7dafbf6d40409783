package eu.belbetra.proj.transport.impl;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * This class describe a semaphore-based thread-safe implementation of a Queue of arbitrary size.
 */
public class ArrayQueue<T> implements Queue<T> {
	
	//For synchronization
	private final Object TAIL_LOCK = new Object();
	/**
	 * Pushes serialize on TAIL_LOCK and pops on HEAD_LOCK, so one producer and one consumer can
	 * work at once. The semaphores carry the item count between the two sides.
	 */
	private final Object HEAD_LOCK = new Object();
	/**
	 * EMPTY_SEMAPHORE permits equal stored items; FULL_SEMAPHORE permits equal free places.
	 */
	private final Semaphore EMPTY_SEMAPHORE = new Semaphore(0);
	private final Semaphore FULL_SEMAPHORE  = new Semaphore(0);
	/**
	 * Volatile so threads polling in push and pop see termination within one wait slice.
	 */
	volatile private boolean terminated = false;
	
	//The queue itself
	private final Object[] array;
	final private String   name;
	final private int      capacity;//Queue's size one-shifted
	private int            head;//Insert end
	private int            tail;//Extract end
	
	/**
	 * @param name The Queue's name
	 * @param maxSize The Queue's maximum size
	 */
	public ArrayQueue(String name, int maxSize) {
		this.name = name;
		
		// One spare slot: maxSize 3 gives a 4-slot array, but clear hands out only 3 push permits.
		this.capacity = maxSize+1;
		this.array = new Object[this.capacity];
		
		this.clear();
	}
	
	/* (non-Javadoc)
	 * @see eu.belbetra.proj.transport.impl.Queue#getName()
	 */
	public String getName() {
		return this.name;
	}
	
	/* (non-Javadoc)
	 * @see eu.belbetra.proj.transport.impl.Queue#push(T)
	 */
	public void push(T m) {
		// Waits in one-second slices so it can notice terminate; on termination or interrupt the
		// item is dropped without error.
		synchronized (this.TAIL_LOCK) {
			try {
				//Waiting for a permit
				while (!FULL_SEMAPHORE.tryAcquire(1, TimeUnit.SECONDS)) {
					if (terminated) return;
				}
			} catch (InterruptedException e) {
				return;
			}
			
			//Inserting
			array[this.head++] = m;
			// Wrap the insert index: with 4 slots, index 4 becomes 0.
			if (head >= capacity) {
				head -= capacity;
			}
			EMPTY_SEMAPHORE.release();//A new permit is available to extract immediately
		}
	}
	
	/* (non-Javadoc)
	 * @see eu.belbetra.proj.transport.impl.Queue#pop()
	 */
	@SuppressWarnings("unchecked")
	public T pop() {
		// Returns null if terminated or interrupted while waiting for an item.
		synchronized (this.HEAD_LOCK) {
			try {
				//Waiting for a permit
				while (!EMPTY_SEMAPHORE.tryAcquire(1, TimeUnit.SECONDS)) {
					if (terminated) return null;
				}
			} catch (InterruptedException e) {
				return null;
			}
			
			//Removing
			T ret = (T) this.array[this.tail];
			// Clearing the slot drops the queue's reference to the popped item.
			this.array[this.tail++] = null;
			if (tail >= capacity) {
				tail -= capacity;
			}			
			FULL_SEMAPHORE.release();//A new permit is available to insert immediately
			
			return ret;
		}
	}	
	
	/* (non-Javadoc)
	 * @see eu.belbetra.proj.transport.impl.Queue#size()
	 */
	public int size() {
		return EMPTY_SEMAPHORE.availablePermits();
	}
	
	/* (non-Javadoc)
	 * @see eu.belbetra.proj.transport.impl.Queue#clear()
	 */
	public void clear() {
		// HEAD_LOCK then TAIL_LOCK: this waits for any push or pop in progress, even one still
		// waiting for a permit. Other code taking both locks must use the same order. The stored
		// items' places are freed first, as pops would, so a push waiting for room on a full queue
		// ends and lets go of TAIL_LOCK.
		synchronized (this.HEAD_LOCK) {
			FULL_SEMAPHORE.release(EMPTY_SEMAPHORE.drainPermits());
			synchronized (this.TAIL_LOCK) {
				for (int i=0 ; i<this.capacity; i++) {
					this.array[i] = null;
				}
				this.tail = 0;
				this.head = 0;
				
				//Reset permit counters
				EMPTY_SEMAPHORE.drainPermits();
				FULL_SEMAPHORE.drainPermits();
				//Set max
				FULL_SEMAPHORE.release(this.capacity-1);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see eu.belbetra.proj.transport.impl.Queue#close()
	 */
	public void close() {
		terminate();
	}
	
	public void terminate() {
		terminated = true;
	}
}
