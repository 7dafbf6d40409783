/*
 * Renders the message payload as a string for %m, so any template using it is composed for each
 * message.
 */
package eu.belbetra.libs.commons.util.composer.internals;

import eu.belbetra.libs.commons.basics.Message;

public class MessageElement extends Element {

	public MessageElement(int len) {
		super(len);
	}

	@Override
	protected String render(Message m, Object params) {
		return m.getPayloadAsString();
	}

	@Override
	public boolean isDynamic() {
		return true;
	}
}
