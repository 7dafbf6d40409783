package eu.belbetra.libs.commons.util.xml.lwxpath.internals;

/**
 * A dummy (all message) parsing queue.
 * 
 */
public class WholeMessageParsingStack extends ParsingStack
{
	/**
	 * Reports a depth of -1 whatever has been pushed.
	 */
	@Override
	public int getDepth()
	{
		return -1;
	}
}
