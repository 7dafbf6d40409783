package eu.belbetra.libs.commons.util.xml.lwxpath;

import eu.belbetra.libs.commons.util.xml.lwxpath.internals.Parser;
import eu.belbetra.libs.commons.util.xml.lwxpath.internals.ParsingHook;
import eu.belbetra.libs.commons.util.xml.lwxpath.internals.ParsingStack;
import eu.belbetra.libs.commons.util.xml.lwxpath.internals.WholeMessageParsingStack;
import eu.belbetra.libs.commons.util.xml.lwxpath.internals.WholeMessageXPath;

import java.util.ArrayList;
import java.util.List;

/**
 * A compiled absolute path such as "/configuration/entity" or "/configuration/entity/@id". Element steps are matched
 * by name from the document root; an optional last "@name" step selects an attribute instead of the element text.
 * "/" selects the whole message.
 */
public class XPath
{
	private final ParsingStack path;
	private final String attribute;

	public XPath()
	{
		// Its depth is always -1, so it never matches: subclasses answer by themselves.
		this(new WholeMessageParsingStack(), null);
	}

	private XPath(ParsingStack path, String attribute)
	{
		this.path = path;
		this.attribute = attribute;
	}

	public static XPath compile(String expr)
	{
		ParsingStack path = new ParsingStack();
		String attribute = null;
		for (String step : expr.split("/"))
		{
			if (step.startsWith("@"))
			{
				attribute = step.substring(1);
			}
			else if (!step.isEmpty())
			{
				path.push(step);
			}
		}
		if (path.getDepth() == 0)
		{
			return new WholeMessageXPath();
		}
		return new XPath(path, attribute);
	}

	/**
	 * @return the first value (attribute value or unescaped text), null if none
	 */
	public String getFirstValue(String xml)
	{
		List<String> found = find(xml, false, true);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * @return the values in document order; elements without the attribute are left out
	 */
	public List<String> getValues(String xml)
	{
		return find(xml, false, false);
	}

	/**
	 * @return the XML text of the first matching element, null if none
	 */
	public String getFirstSubnode(String xml)
	{
		List<String> found = find(xml, true, true);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * @return the XML text of every matching element, in document order
	 */
	public List<String> getSubnodes(String xml)
	{
		return find(xml, true, false);
	}

	private List<String> find(String xml, final boolean subnodes, final boolean firstOnly)
	{
		final List<String> found = new ArrayList<String>();
		new Parser(xml).parse(new ParsingHook()
		{
			@Override
			public boolean isActive()
			{
				return !firstOnly || found.isEmpty();
			}

			@Override
			public void onTagOpen(Parser parser)
			{
				if (!matches(parser.getProcessingStack()))
				{
					return;
				}
				String value;
				if (subnodes)
				{
					value = parser.getSubNode();
				}
				else if (attribute == null)
				{
					value = parser.getText();
				}
				else
				{
					value = parser.getHeadAttribute(attribute);
				}
				if (value != null)
				{
					found.add(value);
				}
			}

			@Override
			public void onTagClose(Parser parser)
			{
			}
		});
		return found;
	}

	private boolean matches(ParsingStack stack)
	{
		if (stack.getDepth() != path.getDepth())
		{
			return false;
		}
		ParsingStack.PNode expected = path.head();
		for (ParsingStack.PNode node = stack.head(); node != null; node = node.getNext())
		{
			if (!node.isEqual(expected))
			{
				return false;
			}
			expected = expected.getNext();
		}
		return true;
	}
}
