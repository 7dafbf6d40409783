/*
 * Treats the whole input as the one match: each method returns the string unchanged, or a
 * one-element list holding it.
 */
package eu.belbetra.libs.commons.util.xml.lwxpath.internals;

import eu.belbetra.libs.commons.util.xml.lwxpath.XPath;

import java.util.ArrayList;
import java.util.List;

/**
 * A XPath instance that selects the entire message
 * 
 */
public class WholeMessageXPath extends XPath
{
	@Override
	public String getFirstValue(String xml)
	{
		return xml;
	}

	@Override
	public List<String> getValues(String xml)
	{
		// Capacity 1 fits the single entry, which may be null if the input is.
		List<String> retVal = new ArrayList<String>(1);
		retVal.add(xml);
		return retVal;
	}

	@Override
	public String getFirstSubnode(String xml)
	{
		return xml;
	}

	@Override
	public List<String> getSubnodes(String xml)
	{
		List<String> retVal = new ArrayList<String>(1);
		retVal.add(xml);
		return retVal;
	}
}
