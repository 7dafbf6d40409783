package eu.belbetra.proj.transport.impl;

/**
 * ArrayQueue implements this: push waits for room, pop for an item, until closed.
 */
public interface Queue<T> {

	/**
	 * @param m The item to insert into queue
	 */
	public abstract void push(T m);

	/**
	 * Extracts the first item in the queue
	 * @return Extracted item
	 */
	public abstract T pop();

	/**
	 * @return The Queue's name
	 */
	public abstract String getName();

	/**
	 * @return Number of enqueued items
	 */
	public abstract int size();

	/**
	 * Empties the queue
	 */
	public abstract void clear();

	/**
	 * Terminates Queue work
	 */
	public abstract void close();

}
