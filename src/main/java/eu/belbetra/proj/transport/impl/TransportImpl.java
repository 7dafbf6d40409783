package eu.belbetra.proj.transport.impl;

import eu.belbetra.libs.commons.basics.Message;
import eu.belbetra.proj.transport.service.QueueConfigException;
import eu.belbetra.proj.transport.service.Transport;

import java.util.concurrent.ConcurrentHashMap;

public class TransportImpl implements Transport {
	
	// The set of queues managed by the service
	private ConcurrentHashMap<String, Queue<Message>> queues = new ConcurrentHashMap<String, Queue<Message>>();
	
	/**
	 * Creates a new queue.
	 * 
	 * @param name Name of the queue to be created
	 * @param maxSize Maximal size of the queue
	 * @throws QueueConfigException If a queue with this name already exists
	 */
	public void createQueue(String name, int maxSize) throws QueueConfigException {
		// Built before putIfAbsent so check and insert are one atomic step; on a duplicate name
		// the existing queue is kept.
		Queue<Message> queue = new ArrayQueue<Message>(name, maxSize);
		Queue<Message> oldQueue = queues.putIfAbsent(name, queue);
		if (oldQueue != null) {
			throw new QueueConfigException(name+" already exists.");
		}
	}

	/* (non-Javadoc)
	 * @see eu.belbetra.proj.transport.service.Transport#exists(java.lang.String)
	 */
	public boolean exists(String name) {
		// ConcurrentHashMap rejects null keys, so null is answered false instead of throwing.
		return (name != null) && queues.containsKey(name);
	}
	
	/* 
	 * (non-Javadoc)
	 * @see eu.belbetra.proj.transport.service.Transport#getCurrentSize(java.lang.String)
	 */
	public int getCurrentSize(String name) {
		Queue<Message> q = queues.get(name);
		if (q == null) {
			return -1;
		}
		return q.size();
	}

	/**
	 * Sends a message to a queue; does nothing if the queue doesn't exist.
	 *
	 * @param queue The queue's name
	 * @param msg The message to be sent
	 */
	public void publish(String queue, Message msg) {
		Queue<Message> q = queues.get(queue);
		
		// Unknown queue names are ignored silently; push may block while the queue is full.
		if (q != null) {
			q.push(msg);
		}
	}

	/* (non-Javadoc)
	 * @see eu.belbetra.proj.transport.service.Transport#receive(java.lang.String)
	 */
	public Message receive(String queue) throws QueueConfigException {
		Queue<Message> q = queues.get(queue);

		if (q != null) {
			// Blocks until an item arrives; null if the queue is closed meanwhile or the thread is
			// interrupted.
			return q.pop();
		}
		throw new QueueConfigException("receive: Queue %s doesn't exist", queue);
	}

	/* (non-Javadoc)
	 * @see eu.belbetra.proj.transport.service.Transport#removeQueue(java.lang.String)
	 */
	public void removeQueue(String name){
		// Remove first so no new caller finds the queue, then close so waiting threads leave
		// within about a second.
		Queue<Message> removed = queues.remove(name);
		if (removed != null) {
			removed.close();
		}
	}
	
	/* (non-Javadoc)
	 * @see eu.belbetra.proj.transport.service.Transport#clearMessages(java.lang.String)
	 */
	public void clearMessages(String queue) {
		Queue<Message> q = queues.get(queue);
		if (q != null) {
			q.clear();
		}
	}

	/* (non-Javadoc)
	 * @see eu.belbetra.proj.transport.service.Transport#broadcastByPrefix(java.lang.String, eu.belbetra.libs.commons.basics.Message)
	 */
	public void broadcastByPrefix(String prefix, Message msg) {
		// Weakly consistent iteration: queues added or removed during the loop may be missed or
		// still served. Each match gets its own clone, and a full queue delays the rest.
		for (Queue<Message> q : this.queues.values()) {
			if (q.getName().startsWith(prefix)) {
				//Duplicating message
				q.push(msg.clone());
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see eu.belbetra.proj.transport.service.Transport#broadcastBySuffix(java.lang.String, eu.belbetra.libs.commons.basics.Message)
	 */
	public void broadcastBySuffix(String suffix, Message msg) {
		// Same rules as broadcastByPrefix, matching on the end of the name.
		for (Queue<Message> q : this.queues.values()) {
			if (q.getName().endsWith(suffix)) {
				//Duplicating message
				q.push(msg.clone());
			}
		}
	}
}
