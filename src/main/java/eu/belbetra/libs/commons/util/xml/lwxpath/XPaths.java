package eu.belbetra.libs.commons.util.xml.lwxpath;

import java.util.List;

/**
 * Several XPath expressions evaluated on the same XML. Results are indexed in compile order.
 */
public class XPaths
{
	private final XPath[] xpaths;

	private XPaths(XPath[] xpaths)
	{
		this.xpaths = xpaths;
	}

	public static XPaths compile(String... exprs)
	{
		XPath[] xpaths = new XPath[exprs.length];
		for (int i = 0; i < exprs.length; i++)
		{
			xpaths[i] = XPath.compile(exprs[i]);
		}
		return new XPaths(xpaths);
	}

	/**
	 * @return for each expression, its values (never null, possibly empty)
	 */
	@SuppressWarnings("unchecked")
	public List<String>[] getValues(String xml)
	{
		List<String>[] ret = new List[xpaths.length];
		for (int i = 0; i < xpaths.length; i++)
		{
			ret[i] = xpaths[i].getValues(xml);
		}
		return ret;
	}

	/**
	 * @return for each expression, the XML text of its matching elements (never null, possibly empty)
	 */
	@SuppressWarnings("unchecked")
	public List<String>[] getSubnodes(String xml)
	{
		List<String>[] ret = new List[xpaths.length];
		for (int i = 0; i < xpaths.length; i++)
		{
			ret[i] = xpaths[i].getSubnodes(xml);
		}
		return ret;
	}

	/**
	 * @return for each expression, its first value or null
	 */
	public String[] getFirstValues(String xml)
	{
		String[] ret = new String[xpaths.length];
		for (int i = 0; i < xpaths.length; i++)
		{
			ret[i] = xpaths[i].getFirstValue(xml);
		}
		return ret;
	}
}
