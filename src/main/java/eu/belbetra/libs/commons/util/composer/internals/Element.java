/*
 * Base for template pieces: subclasses supply the text through render, and append fits that text
 * to a fixed width when len is positive.
 */
package eu.belbetra.libs.commons.util.composer.internals;

import eu.belbetra.libs.commons.basics.Message;

public abstract class Element {
	private final int len;

	public Element(int len) {
		this.len = len;
	}

	public void append(StringBuilder sb, Message m, Object params) {
		final String txt = render(m, params);
		// With len 5, "abc" becomes "abc  " and "abcdefg" becomes "abcde"; a len of 0 or less
		// keeps the text as rendered.
		if (this.len > 0 && this.len != txt.length()) {
			if (txt.length() < this.len) {
				sb.append(txt);
				for (int i = 0; i < this.len - txt.length(); i++) {
					sb.append(' ');
				}
			} else {
				sb.append(txt.substring(0, this.len));
			}
		} else {
			sb.append(txt);
		}
	}

	protected abstract String render(Message m, Object params);

	public abstract boolean isDynamic();
}
