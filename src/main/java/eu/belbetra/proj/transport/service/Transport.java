package eu.belbetra.proj.transport.service;

import eu.belbetra.libs.commons.basics.Message;

/**
 * Queues are addressed by name. createQueue fails on a duplicate name and getCurrentSize returns
 * -1 for an unknown one, while TransportImpl ignores publish and clearMessages on unknown names.
 * publish and the broadcasts wait while a target queue is full. receive waits while it is empty,
 * and returns null if the queue is closed or the waiting thread is interrupted.
 */
public interface Transport {
	
	
	/**
	 * Creates a new queue.
	 * 
	 * @param name Name of the queue to be created
	 * @param maxSize Maximal size of the queue
	 * @throws QueueConfigException In case of invalid configuration
	 */
	public void createQueue(String name, int maxSize) throws QueueConfigException;
	
	/**
	 * Delete the queue from the transport layer.
	 * @param name of the queue to remove
	 * @throws QueueConfigException
	 */
	public void removeQueue(String name) throws QueueConfigException;
	
	/**
	 * @param name The queue's name
	 * @return true if the queue is known, false otherwise
	 */
	public boolean exists(String name);
	
	/**
	 * @param name The Queue's name
	 * @return 	The current number of messages in the Queue, -1 if the queue doesn't exist
	 */
	public int getCurrentSize(String name);
	
	/**
	 * Sends a message to a queue.
	 *
	 * @param queue The queue's name
	 * @param msg The message to be sent
	 * @throws QueueConfigException In case of invalid configuration
	 */
	public void publish(String queue, Message msg) throws QueueConfigException;
	
	/**
	 * Sends a message to all the queues whose name starts with a given prefix 
	 * 
	 * @param prefix Prefix expected in Queue names
	 * @param msg Message to be broadcasted
	 * @throws QueueConfigException
	 */
	public void broadcastByPrefix(String prefix, Message msg) throws QueueConfigException;
	
	/**
	 * Sends a message to all the queues whose name ends with a given suffix
	 * 
	 * @param suffix Suffix expected in Queue names
	 * @param msg Message to be broadcasted
	 * @throws QueueConfigException
	 */
	public void broadcastBySuffix(String suffix, Message msg) throws QueueConfigException;
	
	/**
	 * Consumes the next message from the queue. If the queue is empty, this method
	 * waits until a new message is available, and then consumes the message.
	 * 
	 * Concurrently, another thread may wait on <code>publish</code> to complete.
	 * 
	 * @param queue The queue from where the message should be read
	 * @return The next message available from the queue
	 * @throws QueueConfigException When the queue doesn't exist
	 */
	public Message receive(String queue) throws QueueConfigException;
	
	/**
	 * Empties the queue
	 * @param queue The queue's name
	 * @throws QueueConfigException
	 */
	public void clearMessages(String queue) throws QueueConfigException;
}
