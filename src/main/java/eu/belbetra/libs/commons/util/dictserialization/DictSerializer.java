/*
 * Converts between string maps and a line-based text form. The toString methods pass each entry to
 * DictBuilder in the map's iteration order. toMap and forEachRow read the text back, with
 * forEachRow handing each finished key and value to a callback that can stop the parse. A value
 * may span several bracketed lines, which the parser joins with CRLF.
 */
package eu.belbetra.libs.commons.util.dictserialization;

import gnu.trove.map.TMap;
import gnu.trove.map.hash.THashMap;
import gnu.trove.procedure.TObjectObjectProcedure;

import java.util.Map;

public class DictSerializer {

	private DictSerializer() {
		// Prevent instantiation
	}

	public static String toString(Map<String, String> map) {
		DictBuilder db = new DictBuilder();
		for (Map.Entry<String, String> e : map.entrySet()) {
			db.appendRow(e.getKey(), e.getValue());
		}
		return db.toString();
	}

	public static String toString(final TMap<String, String> map) {
		final DictBuilder db = new DictBuilder();
		map.forEachEntry(new TObjectObjectProcedure<String, String>() {
			@Override
			public boolean execute(String key, String value) {
				db.appendRow(key, value);
				return true;
			}
		});
		return db.toString();
	}

	public static TMap<String, String> toMap(String in) throws IllegalArgumentException {
		final TMap<String, String> map = new THashMap<String, String>();
		toMap(in, map);
		return map;
	}

	/**
	 * A later duplicate of a key overwrites the earlier value through Map.put.
	 */
	public static void toMap(String in, final Map<String, String> map) throws IllegalArgumentException {
		forEachRow(in, new DictRowProcedure() {
			@Override
			public boolean execute(String key, String value) {
				map.put(key, value);
				return true;
			}
		});
	}

	/**
	 * Blank lines and lines starting with '#' are skipped. A line whose first ':' is past its
	 * first character, and which does not start with '[', opens a new key; a line starting with
	 * '[' adds a row to the current value. A key reaches cb only when the next key begins or the
	 * input ends, so "k: [a]\n   [b]" delivers k = "a\r\nb".
	 */
	public static void forEachRow(String in, DictRowProcedure cb) throws IllegalArgumentException {
		String currentKey = null;
		StringBuilder currentVal = null;
		boolean hasRow = false;
		int lineStart = 0;
		int lineNumber = 1;
		while (lineStart < in.length()) {
			int lineEnd = in.indexOf('\n', lineStart + 1);
			if (lineEnd < 0) {
				lineEnd = in.length();
			}
			String txt = in.substring(lineStart, lineEnd).trim();
			if (!txt.isEmpty() && !txt.startsWith("#")) {
				boolean newKey = false;
				if (txt.indexOf(':') > 0 && txt.charAt(0) != '[') {
					if (currentKey != null) {
						if (!cb.execute(currentKey, currentVal.toString())) {
							return;
						}
					}
					int p = txt.indexOf(':', 1);
					currentKey = txt.substring(0, p).trim();
					if (!isValidKey(currentKey)) {
						throw new IllegalArgumentException("\"" + currentKey + "\" is not a valid key");
					}
					txt = txt.substring(p + 1).trim();
					currentVal = new StringBuilder();
					// hasRow records whether the key line already held a value, so that a
					// following bracketed row is preceded by CRLF only in that case; after a bare
					// "k:" the first row starts the value.
					hasRow = !txt.isEmpty();
					newKey = true;
				}
				if (txt.startsWith("[")) {
					int p = txt.lastIndexOf(']');
					if (p < 0) {
						throw new IllegalArgumentException("Invalid row " + lineNumber + ": unmatched square brackets");
					}
					if (currentVal == null) {
						throw new IllegalArgumentException("Invalid row " + lineNumber + ": value row before any key");
					}
					if (hasRow && !newKey) {
						currentVal.append("\r\n");
					}
					currentVal.append(txt.substring(1, p));
					hasRow = true;
				} else if (!newKey) {
					throw new IllegalArgumentException("Invalid row " + lineNumber + ": error parsing value, must start with '[' or '#' for comments");
				} else {
					// Text after the colon that is not in brackets is taken as it is, so "k: abc"
					// gives "abc".
					currentVal.append(txt);
				}
			}
			lineStart = lineEnd + 1;
			lineNumber++;
		}
		if (currentKey != null) {
			cb.execute(currentKey, currentVal.toString());
		}
	}

	/**
	 * Keys may contain only ASCII letters, digits, '_', '-' and '.'. An empty key passes this check.
	 */
	public static boolean isValidKey(String key) {
		for (char c : key.toCharArray()) {
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.') {
				continue;
			}
			return false;
		}
		return true;
	}

}
