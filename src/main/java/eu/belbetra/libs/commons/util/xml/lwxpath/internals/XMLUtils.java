package eu.belbetra.libs.commons.util.xml.lwxpath.internals;

import gnu.trove.map.hash.THashMap;

import java.util.Map;

/**
 * XML entity conversion utilities
 * 
 */
public class XMLUtils
{

	private static final String[] ENT_FOR_CHARS;
	private static final Map<String, String> ENT_MAP;

	static
	{
		// Size 63 covers every escaped character up to '>' (62). Characters from 63 upward are
		// never escaped.
		ENT_FOR_CHARS = new String[63];
		ENT_FOR_CHARS['"'] = "&quot;";
		ENT_FOR_CHARS['\''] = "&apos;";
		ENT_FOR_CHARS['\n'] = "&#x0A;";
		ENT_FOR_CHARS['\r'] = "&#x0D;";
		ENT_FOR_CHARS['>'] = "&gt;";
		ENT_FOR_CHARS['<'] = "&lt;";
		ENT_FOR_CHARS['&'] = "&amp;";
		
		ENT_MAP = new THashMap<String, String>();
		ENT_MAP.put("quot", "\"");
		ENT_MAP.put("apos", "'");
		ENT_MAP.put("gt", ">");
		ENT_MAP.put("lt", "<");
		ENT_MAP.put("amp", "&");
	}

	/**
	 * CAUTION!! This call can be quite expensive performance wise (as we are not simply appending text)
	 * 
	 * @param b
	 *            Buffer to escape in place
	 * @param keepNewLines True if line feeds should be escaped as entities
	 * @return The modified buffer
	 */
	public static StringBuilder XMLEscape(StringBuilder b, boolean keepNewLines)
	{
		if (b == null)
		{
			return null;
		}

		for (int index = 0; index < b.length(); index++)
		{
			char c = b.charAt(index);
			// Characters past the table have no entity and are left as they are.
			if (c >= ENT_FOR_CHARS.length)
			{
				continue;
			}
			// With keepNewLines false, '\n' and '\r' stay raw.
			if (!keepNewLines && (c == '\n' || c == '\r'))
			{
				continue;
			}
			String entityReplacement = ENT_FOR_CHARS[c];
			if (entityReplacement == null)
			{
				continue;
			}

			// Skips past the inserted entity so its '&' is not escaped again. Example: '<' becomes
			// "&lt;" and index advances by 3.
			b.replace(index, index + 1, entityReplacement);
			// the loop increment covers the last character of the entity
			index += entityReplacement.length() - 1;
		}

		return b;
	}

	/**
	 * Appends the escaped value to the given buffer
	 * 
	 * @param value
	 *            Value to escape
	 * @param sb
	 *            Buffer the escaped value is appended to
	 * @param keepNewLines True if line feeds should be escaped as entities
	 */
	public static void XMLEscape(String value, StringBuilder sb, boolean keepNewLines)
	{
		if (value == null)
		{
			return;
		}

		for (char c : value.toCharArray())
		{
			if (c >= ENT_FOR_CHARS.length)
			{
				sb.append(c);
				continue;
			}
			if (!keepNewLines && (c == '\n' || c == '\r'))
			{
				sb.append(c);
				continue;
			}

			String entityReplacement = ENT_FOR_CHARS[c];
			if (entityReplacement == null)
			{
				sb.append(c);
			}
			else
			{
				sb.append(entityReplacement);
			}
		}
	}

	public static String XMLEscape(String value, boolean keepNewLines)
	{
		if (value == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder();
		XMLEscape(value, sb, keepNewLines);
		return sb.toString();
	}

	/**
	 * Replaces XML entities. ex '&gt;' converted into '>'
	 * @param b Buffer containing the entities
	 * @return The modified buffer
	 */
	public static StringBuilder XMLUnescape(StringBuilder b)
	{
		if (b == null)
		{
			return null;
		}

		int index = -1;

		String match;
		char c;

		// The search resumes after the replaced character, so "&amp;lt;" becomes "&lt;" and is not
		// unescaped twice.
		while ((index = b.indexOf("&", index + 1)) >= 0)
		{
			c = b.charAt(index + 1);
			
			if (c == '#')
			{
				// Numeric entities are decimal, or hexadecimal with a leading 'x'. Example:
				// "&#x3C;" and "&#60;" both give '<'.
				int end = b.indexOf(";", index + 3);
				match = b.substring(index + 2, end);
				int radix = 10;
				if (match.startsWith("x"))
				{
					radix = 16;
					match = match.substring(1);
				}
				c = (char) Integer.parseInt(match, radix);
				b.replace(index, end + 1, "" + c);
			}
			else
			{
				// Each '&' is expected to have a ';' after it. Names not in ENT_MAP are left as
				// written.
				match = b.substring(index + 1, b.indexOf(";", index + 2));
				String substitution = ENT_MAP.get(match);
				if (substitution != null)
				{
					b.replace(index, index + match.length() + 2, substitution);
				}
			}
		}
		return b;
	}

	public static String XMLUnescape(String value)
	{
		if (value == null)
		{
			return null;
		}

		StringBuilder sb = new StringBuilder(value);
		return XMLUnescape(sb).toString();
	}

}
