/*
 * Renders the message sender for %s; being dynamic, it makes Composer compose for each message.
 */
package eu.belbetra.libs.commons.util.composer.internals;

import eu.belbetra.libs.commons.basics.Message;

public class SenderElement extends Element {

	public SenderElement(int len) {
		super(len);
	}

	@Override
	protected String render(Message m, Object params) {
		return m.getSender();
	}

	@Override
	public boolean isDynamic() {
		return true;
	}

}
