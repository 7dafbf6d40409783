/*
 * Renders the payload entry for the key given in braces after %f; without braces the key is null.
 */
package eu.belbetra.libs.commons.util.composer.internals;

import eu.belbetra.libs.commons.basics.Message;

public class FieldElement extends Element {

	private final String key;

	public FieldElement(int len, String key) {
		super(len);
		this.key = key;
	}

	@Override
	protected String render(Message m, Object params) {
		// A missing key renders as "UNDEFINED".
		if (!m.getPayload().containsKey(this.key)) {
			return "UNDEFINED";
		}
		return m.getPayload().get(this.key);
	}

	@Override
	public boolean isDynamic() {
		return true;
	}
}
