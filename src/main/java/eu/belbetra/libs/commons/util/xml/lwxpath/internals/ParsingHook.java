package eu.belbetra.libs.commons.util.xml.lwxpath.internals;

/**
 * Callbacks made by Parser.parse. Empty tags get onTagOpen only.
 */
public interface ParsingHook
{

	/**
	 * True if parsing should continue
	 * False otherwise
	 * @return True if parsing should continue
	 */
	public boolean isActive();
	/**
	 * Called on XML opening tag events
	 * @param parser Parser that triggers the event
	 */
	public void onTagOpen(Parser parser);

	/**
	 * Called on XML closing tag events
	 * @param parser Parser that triggers the event
	 */
	public void onTagClose(Parser parser);
}
