package eu.belbetra.libs.commons.util.xml.lwxpath.internals;

import gnu.trove.map.hash.THashMap;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Streaming XML parsing capabilities.
 * 
 */
public class Parser
{

	private static final int NO_MORE_TAGS = 0;
	/**
	 * Event codes passed to hooks through getLastEvent(). NO_MORE_TAGS (0) ends the parse loop.
	 */
	public static final int OPEN_TAG = 1;
	public static final int EMPTY_TAG = 2;
	public static final int CLOSE_TAG = 3;

	private final String xml;
	private int position;
	private int closing;
	private int event;
	private String name;
	private String attributes;
	private ParsingStack stack;

	private static final String CDATA_BEGIN = "<![CDATA[";
	private static final int CDATA_BEGIN_LEN = CDATA_BEGIN.length();
	private static final String CDATA_END = "]]>";
	private static final int CDATA_END_LEN = CDATA_END.length();

	/**
	 * String constructor.
	 * 
	 * @param xml
	 *            XML string to parse
	 */
	public Parser(String xml)
	{
		// CDATA sections are turned into escaped text first, so their content can never be taken
		// for markup.
		this.xml = processCData(xml);
		if (this.xml.startsWith("<?"))
		{
			// Skips a leading "<?...?>" declaration: the next search for '<' starts after its '>'.
			position = closing = this.xml.indexOf('>', 2);

		}
		else
		{
			// -1 so that the first search for '<' starts at offset 0.
			closing = position = -1;
		}
		stack = new ParsingStack();
	}

	/**
	 * CDATA preprocessing to make parsing easier
	 * 
	 * @param xml
	 *            XML string to process
	 * @return processed XML string
	 */
	private static String processCData(String xml)
	{
		// Example: "x<![CDATA[a<b]]>" becomes "x" + "a&lt;b".
		int position = xml.indexOf(CDATA_BEGIN);
		if (position < 0)
		{
			return xml;
		}

		int last = 0;
		StringBuilder processed = new StringBuilder();

		while (position >= 0)
		{
			processed.append(xml.substring(last, position));
			int contentStart = position + CDATA_BEGIN_LEN;
			int contentEnd = xml.indexOf(CDATA_END, contentStart);
			if (contentEnd < 0)
			{
				// An unterminated section escapes up to length - 3, and the last three characters
				// are dropped as if they were "]]>".
				contentEnd = xml.length() - CDATA_END_LEN;
			}
			XMLUtils.XMLEscape(xml.substring(contentStart, contentEnd), processed, true);
			last = contentEnd + CDATA_END_LEN;
			position = xml.indexOf(CDATA_BEGIN, last);
		}
		processed.append(xml.substring(last));

		return processed.toString();
	}

	/**
	 * Parsing method, it triggers the hook calls
	 * 
	 * @param hook
	 *            ParsingHook called as events are parsed
	 */
	public void parse(ParsingHook hook)
	{
		while ((event = goToNextTag()) != NO_MORE_TAGS)
		{
			switch (event)
			{
				case (OPEN_TAG):
				case (EMPTY_TAG):
					// The element is pushed before the hook runs, so the hook sees it at the stack
					// head. An empty tag gets no close event and is popped right after onTagOpen.
					stack.push(name, parseMap(attributes));
					if (!hook.isActive())
					{
						return;
					}
					hook.onTagOpen(this);
					if (event == EMPTY_TAG)
					{
						stack.pop();
					}
					break;
				case (CLOSE_TAG):
					// isActive() is checked before each callback. Returning false stops parsing
					// and leaves the current state in place.
					if (!hook.isActive())
					{
						return;
					}
					hook.onTagClose(this);
					if (event == EMPTY_TAG)
					{
						stack.pop();
					}
					// The closing element is still on the stack while onTagClose runs.
					stack.pop();
					break;
			}

		}
	}

	/**
	 * Attribute parser
	 * 
	 * @param s
	 *            attribute string, you know... name="value" name2="value2"...
	 * @return attributes as a Map of String->String
	 */
	private static Map<String, String> parseMap(String s)
	{
		if (s == null)
		{
			return null;
		}
		s = s.trim();
		if (s.isEmpty())
		{
			return null;
		}
		Map<String, String> map = new THashMap<String, String>();
		int index;
		while ((index = getSpaceNoQuotes(s)) >= 0)
		{
			int equal = s.indexOf('=');
			if (equal >= 0)
			{
				map.put(s.substring(0, equal).trim(), attributeValue(s.substring(equal + 1, index)));
			}
			s = s.substring(index).trim();
		}

		// The last attribute has no whitespace after it, so it is handled after the loop.
		int equal = s.indexOf('=');
		if (equal >= 0)
		{
			map.put(s.substring(0, equal).trim(), attributeValue(s.substring(equal + 1)));
		}

		return map;
	}

	/**
	 * The unescaped text between the quotes of an attribute value, which may have whitespace
	 * before it (XML allows it around the '=')
	 */
	private static String attributeValue(String s)
	{
		s = s.trim();
		return XMLUtils.XMLUnescape(s.substring(1, s.length() - 1));
	}

	/**
	 * Determines if a String is not used for attribute value definition
	 * 
	 * @param s
	 *            String to parse
	 * @return -1 if no such String (no quotes or inside quotes) String.indexOf() otherwise
	 */
	private static int getSpaceNoQuotes(String s)
	{
		int index = -1;
		int singleQuote = s.indexOf('\'');
		int doubleQuote = s.indexOf('"');
		if (singleQuote < 0)
		{
			index = doubleQuote;
		}
		else if (doubleQuote < 0)
		{
			index = singleQuote;
		}
		else
		{
			index = Math.min(singleQuote, doubleQuote);
		}

		if (index < 0)
		{
			return -1;
		}

		char quote = s.charAt(index);

		do
		{
			index = s.indexOf(quote, index + 1);
			if (index < 0)
			{
				return -1;
			}
		}
		while (s.charAt(index - 1) == '\\');

		return findWhiteSpace(s, index + 1);
	}

	private static int findWhiteSpace(String s, int start)
	{
		for (int i = start; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == ' ' || c == '\n' || c == '\r' || c == '\t')
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Goes to the next XML event. After this call, the attributes, name, position fields are set to correspond to the
	 * last event.
	 * 
	 * @return The event type
	 */
	private int goToNextTag()
	{
		// position always points at the '<' of the current event. The one exception is close tags,
		// where it points at the '/'.
		position = xml.indexOf('<', position + 1);
		closing = xml.indexOf('>', position + 1);
		if (position < 0)
		{
			name = attributes = null;
			return NO_MORE_TAGS;
		}

		// "<!--" comments are skipped up to "-->", other "<!" constructs and "<?" processing
		// instructions up to their '>'. The search resumes from there.
		if (xml.charAt(position + 1) == '!' || xml.charAt(position + 1) == '?')
		{
			position = xml.startsWith("<!--", position) ? xml.indexOf("-->", position + 1) : closing;
			if (position < 0)
			{
				name = attributes = null;
				return NO_MORE_TAGS;
			}
			return goToNextTag();
		}

		if (xml.charAt(position + 1) == '/')
		{
			position++;
			name = xml.substring(position + 1, closing).trim();
			attributes = null;
			return CLOSE_TAG;
		}

		if (closing < 0)
		{
			name = attributes = null;
			return NO_MORE_TAGS;
		}

		int type;
		if (xml.charAt(closing - 1) == '/')
		{
			// closing is moved onto the '/' of "/>" so it is not part of the name. getSubNode adds
			// 2 to include "/>" again.
			closing--;
			type = EMPTY_TAG;
		}
		else
		{
			type = OPEN_TAG;
		}

		String newName = xml.substring(position + 1, closing).trim();

		// The name ends at the first whitespace. The rest is the raw attribute string.
		int firstSpace = findWhiteSpace(newName, 0);

		if (firstSpace < 0)
		{
			name = newName;
			attributes = null;
		}
		else
		{
			name = newName.substring(0, firstSpace).trim();
			attributes = newName.substring(firstSpace).trim();
		}

		return type;

	}

	/**
	 * Gets the node corresponding to the last event. Example: <a>text<b>text of b</b>more text<c title="title of c" />more text of a</a> parser.getSubNode() on <b> event
	 * will return <b>text of b</b> parser.getSubNode() on <c> event will return <c title="title of c" />
	 * 
	 * @return The node
	 */
	public String getSubNode()
	{
		int end;
		if (event == EMPTY_TAG)
		{
			// closing sits on the '/' of "/>", so +2 is just past '>'.
			end = closing + 2;
		}
		else
		{
			end = getMatchingClosingTag();
		}
		return xml.substring(position, end);
	}

	/**
	 * Extract the text represented by the last event. Example: <a>text<b>text of b</b>more text<c title="title of c" />more text of a</a> parser.getText() on <b> event
	 * will return text of b parser.getText() on <c> event will return an empty string
	 * 
	 * @return The text
	 */
	public String getText()
	{
		if (event == EMPTY_TAG)
		{
			return "";
		}
		// The text runs from after the open tag's '>' to the '<' of its matching close tag. Nested
		// tags are removed and entities unescaped.
		int start = xml.lastIndexOf('<', getMatchingClosingTag() - 1);
		return refine(xml.substring(closing + 1, start));
	}

	/**
	 * Removes sublements and XML entities from the String
	 * 
	 * @param s
	 *            Input string
	 * @return Cleaned String
	 */
	private static String refine(String s)
	{
		StringBuilder sb = new StringBuilder(s);
		int lt, gt;
		while (true)
		{
			// A '>' with no '<' before it is plain text and stays.
			lt = sb.indexOf("<");
			gt = sb.indexOf(">", lt);
			if (lt < 0 || gt < 0)
			{
				break;
			}
			sb.replace(lt, gt + 1, "");
		}
		return XMLUtils.XMLUnescape(sb).toString();
	}

	/**
	 * Return the position of the closing XML tag matching the last open tag event.
	 * 
	 * @return The substring position
	 */
	private int getMatchingClosingTag()
	{
		// Runs a nested parse from the current event and then restores all fields. The caller can
		// keep parsing from where it was.
		final int position = this.position;
		final int closing = this.closing;
		final int event = this.event;
		final String name = this.name;
		final String attributes = this.attributes;
		final int depth = stack.getDepth();
		// A shallow clone is enough. Nodes never change after push, so the copied head and depth
		// stay a valid snapshot.
		final ParsingStack pStack = stack.getClone();

		// Stays 0 if no matching close tag is found.
		final AtomicInteger retVal = new AtomicInteger();

		parse(new ParsingHook()
		{

			private boolean active = true;

			@Override
			public boolean isActive()
			{
				return active;
			}

			@Override
			public void onTagOpen(Parser parser)
			{
			}

			@Override
			public void onTagClose(Parser parser)
			{
				// The depth is compared before the close tag is popped. Equal depth and name
				// therefore means the close of the element that was open.
				if (depth == stack.getDepth() && parser.getLastEvtName().equals(name))
				{
					retVal.set(parser.closing + 1);
					active = false;
				}

			}
		});

		this.position = position;
		this.closing = closing;
		this.event = event;
		this.name = name;
		this.attributes = attributes;
		this.stack = pStack;

		return retVal.get();

	}

	/**
	 * Offset position of the last event
	 * 
	 * @return Offset position
	 */
	public int getLastEvtPosition()
	{
		return position;
	}

	/**
	 * Returns the last parsing event, this event can be OPEN_TAG, CLOSE_TAG, EMPTY_TAG or NO_MORE_TAGS
	 * 
	 * @return The event code mentioned above
	 */
	public int getLastEvent()
	{
		return event;
	}

	/**
	 * Returns the last parsing node name (on Open or closing tag events)
	 * 
	 * @return Node name (may be null in case of NO_MORE_TAGS)
	 */
	public String getLastEvtName()
	{
		return name;
	}

	/**
	 * Returns the head of the processing queue
	 * 
	 * @return The head of the processing queue
	 */
	public ParsingStack getProcessingStack()
	{
		return stack;
	}

	/**
	 * Get an attribute of the head of the processing queue.
	 * 
	 * @param attrName
	 *            The attribute name
	 * @return The matching attribute, or null if the head has no attributes
	 */
	public String getHeadAttribute(String attrName)
	{
		if (stack.head().getAssociatedData() == null)
		{
			return null;
		}
		return stack.head().getAssociatedData().get(attrName);
	}

}
