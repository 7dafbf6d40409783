package eu.belbetra.libs.commons.util.xml;

import eu.belbetra.libs.commons.util.xml.lwxpath.internals.XMLUtils;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Writes an XML document element by element. Text and attribute values are escaped. toString() closes whatever is
 * still open, the root included, so "new XMLBuilder("rules").toString()" gives "&lt;rules/&gt;".
 */
public class XMLBuilder {

	private final StringBuilder sb = new StringBuilder();
	/** names of the open elements, the innermost first */
	private final Deque<String> open = new ArrayDeque<String>();
	/** true: a newline and tabs go between tags (never inside an element holding text) */
	private final boolean indent;
	/** the innermost start tag still lacks its '>' */
	private boolean inStartTag;
	/** the innermost element holds text */
	private boolean hasText;

	public XMLBuilder(String root) {
		this(root, false);
	}

	public XMLBuilder(String root, boolean indent) {
		this.indent = indent;
		writeElement(root);
	}

	public XMLBuilder writeElement(String name) {
		endStartTag();
		if (!open.isEmpty()) {
			newLine(sb, open.size());
		}
		sb.append('<').append(name);
		open.push(name);
		inStartTag = true;
		hasText = false;
		return this;
	}

	public XMLBuilder writeAttribute(String name, String value) {
		sb.append(' ').append(name).append("=\"");
		XMLUtils.XMLEscape(value, sb, true);
		sb.append('"');
		return this;
	}

	public XMLBuilder writeText(String text) {
		endStartTag();
		XMLUtils.XMLEscape(text, sb, true);
		hasText = true;
		return this;
	}

	public XMLBuilder endElement() {
		close(sb, open.pop(), open.size(), inStartTag, hasText);
		inStartTag = hasText = false;
		return this;
	}

	@Override
	public String toString() {
		StringBuilder ret = new StringBuilder(sb);
		boolean startTag = inStartTag;
		boolean text = hasText;
		int depth = open.size();
		for (String name : open) {
			close(ret, name, --depth, startTag, text);
			startTag = text = false;
		}
		return ret.toString();
	}

	private void endStartTag() {
		if (inStartTag) {
			sb.append('>');
			inStartTag = false;
		}
	}

	private void close(StringBuilder out, String name, int depth, boolean startTag, boolean text) {
		if (startTag) {
			out.append("/>");
			return;
		}
		if (!text) {
			newLine(out, depth);
		}
		out.append("</").append(name).append('>');
	}

	private void newLine(StringBuilder out, int depth) {
		if (indent) {
			out.append('\n');
			for (int i = 0; i < depth; i++) {
				out.append('\t');
			}
		}
	}
}
