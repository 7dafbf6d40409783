/*
 * Checks that a Message parses XML text into a flat payload map of root attributes and child
 * element texts, writes the map back as text that parses to the same map, and that clone gives a
 * map of its own.
 */
package eu.belbetra.libs.commons.basics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MessageTest {

	@Test
	public void textFormRoundTrip() {
		Message m = new Message("<alarm level=\"3\"><source>a &amp; b</source></alarm>");
		assertEquals("3", m.getPayload().get("level"));
		assertEquals("a & b", m.getPayload().get("source"));

		m.getPayload().put("offending.msg", "<x>\r\n\"y\" > 'z'</x>");
		m.getPayload().put("empty", "");
		// A null value does not survive the text form, so it is removed before the comparison.
		m.getPayload().put("exception.message", null);
		Message back = new Message(m.getPayloadAsString());
		m.getPayload().remove("exception.message");
		assertEquals(m.getPayload(), back.getPayload());
		assertTrue(back.getPayloadAsString().startsWith("<alarm>"));

		assertEquals("<timeoutAlert/>", new Message("<timeoutAlert/>").getPayloadAsString());
		// Text that is not well-formed XML gives an empty payload instead of failing.
		assertTrue(new Message("hello <world").getPayload().isEmpty());
		assertTrue(new Message("a & b").getPayload().isEmpty());

		Message copy = m.clone();
		copy.getPayload().put("level", "4");
		assertEquals("3", m.getPayload().get("level"));
	}
}
