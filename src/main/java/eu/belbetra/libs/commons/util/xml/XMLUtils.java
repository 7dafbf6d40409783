package eu.belbetra.libs.commons.util.xml;

/**
 * XML text manipulation helpers.
 */
public class XMLUtils {

	private XMLUtils() {
		// Prevent instantiation
	}

	/**
	 * Inserts ' name="value"' at the end of the root element's start tag (before "/>" for an empty root). A leading
	 * "&lt;?...?&gt;" declaration is skipped.
	 */
	public static String addAttributeToRoot(String xml, String name, String value) {
		int start = xml.startsWith("<?") ? xml.indexOf("?>") + 2 : 0;
		int end = xml.indexOf('>', xml.indexOf('<', start));
		if (xml.charAt(end - 1) == '/') {
			end--;
		}
		return xml.substring(0, end) + ' ' + name + "=\""
				+ eu.belbetra.libs.commons.util.xml.lwxpath.internals.XMLUtils.XMLEscape(value, true) + '"'
				+ xml.substring(end);
	}
}
