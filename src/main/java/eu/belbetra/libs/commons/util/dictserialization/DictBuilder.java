/*
 * Writes rows in the "key: [value]" text form that DictSerializer.forEachRow parses, separating
 * rows with CRLF.
 */
package eu.belbetra.libs.commons.util.dictserialization;

public class DictBuilder {

	private final StringBuilder sb = new StringBuilder();
	private boolean first = true;

	public void appendRow(String key, String value) {
		if (!DictSerializer.isValidKey(key)) {
			throw new IllegalArgumentException("\"" + key + "\" is not a valid key");
		}
		if (this.first) {
			this.first = false;
		} else {
			this.sb.append("\r\n");
		}
		this.sb.append(key);
		this.sb.append(": [");
		escapeValue(value, sb, key.length());
		sb.append("]");
	}

	/**
	 * Each '\n' closes the bracket and opens a new one on the next line, indented by the key
	 * length plus two so it lines up under the first '['. A '\r' is dropped, so key "ab" with
	 * value "x\r\ny" yields "ab: [x]\n    [y]".
	 */
	private static void escapeValue(String value, StringBuilder sb, int padding) {
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\n':
				sb.append("]\n");
				for (int i = 0; i < (padding + 2); i++) {
					sb.append(' ');
				}
				sb.append("[");
				break;
			case '\r':
				// Do nothing
				break;
			default:
				sb.append(c);
				break;
			}
		}
	}

	@Override
	public String toString() {
		return sb.toString();
	}

}
