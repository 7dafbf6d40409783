/*
 * Checks that ArrayQueue.clear returns and frees a push blocked on a full queue of capacity one,
 * leaving the queue empty and still usable.
 */
package eu.belbetra.proj.transport.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ArrayQueueTest {

	@Test(timeout = 20000)
	public void clearEndsWhileAPushWaitsForRoomOnAFullQueue() throws Exception {
		ArrayQueue<String> q = new ArrayQueue<String>("q", 1);
		q.push("a");
		Thread producer = new Thread(() -> q.push("b"));
		producer.start();
		// Clearing before push blocks would miss the waiting case, so poll until the producer sits
		// in a timed wait.
		while (producer.getState() != Thread.State.TIMED_WAITING)
			Thread.sleep(10);
		Thread clearer = new Thread(q::clear);
		clearer.start();
		clearer.join(5000);
		producer.join(5000);
		assertFalse(clearer.isAlive() || producer.isAlive());
		assertEquals(0, q.size());
		q.push("c");
		assertEquals("c", q.pop());
		q.close();
	}
}
