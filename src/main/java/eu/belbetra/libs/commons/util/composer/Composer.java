/*
 * Compiles a template string into an array of Element objects and renders them against a Message.
 * The constructor scans the template from left to right. Literal text becomes FixedTextElement,
 * and each %-directive becomes its matching element, with parse reading the directive's optional
 * {param} and (len). If no element depends on the message, the text is rendered once at compile
 * time and compose returns that cached string.
 */
package eu.belbetra.libs.commons.util.composer;

import eu.belbetra.libs.commons.basics.Message;
import eu.belbetra.libs.commons.util.composer.internals.DateElement;
import eu.belbetra.libs.commons.util.composer.internals.Element;
import eu.belbetra.libs.commons.util.composer.internals.FieldElement;
import eu.belbetra.libs.commons.util.composer.internals.FixedTextElement;
import eu.belbetra.libs.commons.util.composer.internals.MessageElement;
import eu.belbetra.libs.commons.util.composer.internals.SenderElement;

import java.util.ArrayList;
import java.util.List;

public class Composer {
	private static final String CRLF = "\r\n";
	private final Element[] elements;
	private final boolean dynamic;
	private final String preComposed;

	/**
	 * A null template yields a null Composer rather than an empty one.
	 */
	public static Composer compile(String in) {
		if (in == null) {
			return null;
		}
		return new Composer(in);
	}

	private Composer(String in) {
		List<Element> result = new ArrayList<Element>();
		while (!in.isEmpty()) {
			int p = in.indexOf('%');
			if (p < 0) {
				result.add(new FixedTextElement(0, in));
				break;
			}
			// Literal text before the next '%' becomes its own element, and the loop runs again
			// with in starting at '%', so the checks below always see a leading '%'.
			if (p > 0) {
				result.add(new FixedTextElement(0, in.substring(0, p)));
				in = in.substring(p);
				continue;
			}
			if (in.startsWith("%br")) {
				result.add(new FixedTextElement(CRLF.length(), CRLF));
				in = in.substring(3);
			} else if (in.startsWith("%s")) {
				MiniElement me = parse(in);
				result.add(new SenderElement(me.len));
				in = in.substring(me.end);
			} else if (in.startsWith("%m")) {
				MiniElement me = parse(in);
				result.add(new MessageElement(me.len));
				in = in.substring(me.end);
			} else if (in.startsWith("%d")) {
				// For %d the braces hold a SimpleDateFormat pattern; without them DateElement uses
				// its default pattern.
				MiniElement me = parse(in);
				if (me.param == null) {
					result.add(new DateElement(me.len));
				} else {
					result.add(new DateElement(me.len, me.param));
				}
				in = in.substring(me.end);
			} else if (in.startsWith("%f")) {
				MiniElement me = parse(in);
				result.add(new FieldElement(me.len, me.param));
				in = in.substring(me.end);
			} else if (in.startsWith("%")) {
				// Any other '%' is kept as a literal percent sign and only that character is
				// consumed, so "%x" renders as "%x".
				result.add(new FixedTextElement(1, "%"));
				in = in.substring(1);
			} else {
				break;
			}
		}
		this.elements = result.toArray(new Element[result.size()]);
		this.dynamic = calculateDynamic();
		// A template with no dynamic element is rendered once here with a null message, which
		// FixedTextElement never reads.
		this.preComposed = dynamic ? null : doCompose(null, null);
	}

	private boolean calculateDynamic() {
		for (Element e : this.elements) {
			if (e.isDynamic()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the optional {param} and then the optional (len) that follow the two-character
	 * directive. For example, "%d{HH:mm}(5)" gives param "HH:mm", len 5 and end 12, where the rest
	 * of the template resumes. The text in parentheses must be an integer, or Integer.parseInt
	 * throws NumberFormatException.
	 */
	private static MiniElement parse(String in) {
		MiniElement me = new MiniElement();
		int p = 2;
		if (p != in.length() && in.charAt(p) == '{') {
			int l = in.indexOf('}', p + 1);
			me.param = in.substring(p + 1, l);
			p = l + 1;
		}
		if (p != in.length() && in.charAt(p) == '(') {
			int l = in.indexOf(')', p + 1);
			me.len = Integer.parseInt(in.substring(p + 1, l));
			p = l + 1;
		}
		me.end = p;
		return me;
	}

	public String compose(Message m) {
		if (!this.dynamic) {
			return this.preComposed;
		}
		return doCompose(m, null);
	}

	private String doCompose(Message m, String[] params) {
		StringBuilder result = new StringBuilder();
		for (Element e : this.elements) {
			e.append(result, m, params);
		}
		return result.toString();
	}

	public boolean isDynamic() {
		return this.dynamic;
	}

	private static class MiniElement {
		public String param; // Parameter inside {}
		public int len = 0; // Length inside ()
		public int end; // Last processed index
	}

}
