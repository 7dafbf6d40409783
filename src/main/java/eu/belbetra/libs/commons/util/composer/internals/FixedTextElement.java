/*
 * Holds literal template text and reports itself as not dynamic, which lets Composer render a
 * template made only of such text once.
 */
package eu.belbetra.libs.commons.util.composer.internals;

import eu.belbetra.libs.commons.basics.Message;

public class FixedTextElement extends Element {

	private final String txt;

	public FixedTextElement(int len, String txt) {
		super(len);
		this.txt = txt;
	}

	@Override
	protected String render(Message m, Object params) {
		return this.txt;
	}

	@Override
	public boolean isDynamic() {
		return false;
	}

}
