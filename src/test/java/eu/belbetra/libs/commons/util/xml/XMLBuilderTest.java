/*
 * Builds XML with XMLBuilder and reads it back with the lightweight XPath and XPaths classes. The
 * checks confirm that attribute values and texts containing quotes, angle brackets, ampersands and
 * line breaks come back unchanged. XMLUtils.addAttributeToRoot inserts one attribute into the root
 * tag, both for a root with children and for an empty self-closed root.
 */
package eu.belbetra.libs.commons.util.xml;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import eu.belbetra.libs.commons.util.xml.lwxpath.XPath;
import eu.belbetra.libs.commons.util.xml.lwxpath.XPaths;

public class XMLBuilderTest {

	/** built as ConfigurationManagerImpl.getXMLConfigSnippet does, read back as toBatchEntities does */
	@Test
	public void configurationReadBack() {
		XMLBuilder xml = new XMLBuilder("configuration", true);
		xml.writeElement("entity").writeAttribute("type", "Processor").writeAttribute("id", "p \"1\"");
		xml.writeElement("props");
		xml.writeElement("item").writeAttribute("key", "routing.rule").writeText("<rules/>").endElement();
		xml.writeElement("item").writeAttribute("key", "text").writeText("a > b & c\r\n  d").endElement();
		xml.endElement();
		xml.writeElement("configs");
		xml.endElement();
		xml.endElement();
		String base = xml.toString().trim();
		String withMac = XMLUtils.addAttributeToRoot(base, "mac", "1f2e");

		assertEquals("1f2e", XPath.compile("/configuration/@mac").getFirstValue(withMac));
		// Removing the inserted attribute gives back the original text, so addAttributeToRoot
		// changes nothing else.
		assertEquals(base, withMac.replace(" mac=\"1f2e\"", ""));
		String entity = XPath.compile("/configuration/entity").getFirstSubnode(withMac);
		assertEquals("p \"1\"", XPaths.compile("/entity/@id").getFirstValues(entity)[0]);
		List<String> items = XPath.compile("/entity/props/item").getSubnodes(entity);
		// Two paths compiled together: getFirstValues returns an array with the key attribute at
		// index 0 and the item's text at index 1.
		XPaths item = XPaths.compile("/item/@key", "/item");
		assertEquals(Arrays.asList("routing.rule", "<rules/>"), Arrays.asList(item.getFirstValues(items.get(0))));
		assertEquals("a > b & c\r\n  d", item.getFirstValues(items.get(1))[1]);
		// An empty configs element yields no items.
		assertEquals(0, XPath.compile("/entity/configs/item").getValues(entity).size());

		assertEquals("<configuration mac=\"x\"/>",
				XMLUtils.addAttributeToRoot(new XMLBuilder("configuration", true).toString(), "mac", "x"));
	}

	/** built as RoutingRules.toXML does, with elements left open */
	@Test
	public void compactRules() {
		// A root with nothing written inside it comes out self-closed.
		assertEquals("<rules/>", new XMLBuilder("rules").toString());

		XMLBuilder xb = new XMLBuilder("rules");
		xb.writeElement("direct").writeText("a").endElement();
		xb.writeElement("rule");
		// Left open on purpose: toString closes condition, rule and rules itself, and escapes the
		// < and the quotes in the text.
		xb.writeElement("condition").writeText("message.x < \"1\"");
		String xml = xb.toString();
		assertEquals("<rules><direct>a</direct><rule><condition>message.x &lt; &quot;1&quot;</condition></rule></rules>",
				xml);
		String rule = XPath.compile("/rules/rule").getFirstSubnode(xml);
		assertEquals("message.x < \"1\"", XPath.compile("/rule/condition").getFirstValue(rule));
	}
}
