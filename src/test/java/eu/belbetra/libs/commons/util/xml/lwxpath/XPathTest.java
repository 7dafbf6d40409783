/*
 * Runs the lightweight XPath and XPaths classes against fixed configuration and rule documents.
 * XPath.compile takes one absolute path, while XPaths.compile takes several and answers with one
 * result per path, in the order given. getSubnodes returns the matched elements as XML text.
 * getValues and getFirstValue return their unescaped text or attribute value. A match that is
 * absent gives null or an empty list.
 */
package eu.belbetra.libs.commons.util.xml.lwxpath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class XPathTest {

	/**
	 * Item texts hold escaped XML, and the last entity has no type attribute; the tests below rely
	 * on both.
	 */
	private static final String CONFIG = "<configuration mac=\"1717\">\n"
			+ "  <entity type=\"Processor\" id=\"gen\">\n"
			+ "    <props>\n"
			+ "      <item key=\"routing.rule\">&lt;rules&gt;&lt;direct&gt;log&lt;/direct&gt;&lt;/rules&gt;</item>\n"
			+ "      <item key=\"started\">1</item>\n"
			+ "    </props>\n"
			+ "    <configs>\n"
			+ "      <item key=\"message_content\">&lt;tick/&gt;</item>\n"
			+ "    </configs>\n"
			+ "    <attribs/>\n"
			+ "  </entity>\n"
			+ "  <entity type=\"Decoration\" id=\"G1\"><props/><configs><item key=\"content\">a\nb</item></configs></entity>\n"
			+ "  <entity id=\"noType\"/>\n"
			+ "</configuration>";

	/** the paths and steps ConfigurationManagerImpl.verifyMAC/toBatchEntities take */
	@Test
	public void readsConfiguration() {
		assertEquals("1717", XPath.compile("/configuration/@mac").getFirstValue(CONFIG));
		assertNull(XPath.compile("/configuration/@mac").getFirstValue("<configuration/>"));

		// Subnodes are the element text as written, so a self-closed entity stays self-closed.
		List<String> entities = XPath.compile("/configuration/entity").getSubnodes(CONFIG);
		assertEquals(3, entities.size());
		assertTrue(entities.get(0).startsWith("<entity type=\"Processor\" id=\"gen\">"));
		assertTrue(entities.get(0).endsWith("</entity>"));
		assertEquals("<entity id=\"noType\"/>", entities.get(2));

		XPaths entity = XPaths.compile("/entity/@id", "/entity/@type");
		assertEquals(Arrays.asList("gen", "Processor"), Arrays.asList(entity.getFirstValues(entities.get(0))));
		// A missing attribute gives null at its place in the array.
		assertEquals(Arrays.asList("noType", null), Arrays.asList(entity.getFirstValues(entities.get(2))));

		List<String>[] details = XPaths.compile("/entity/props/item", "/entity/configs/item", "/entity/attribs/item")
				.getSubnodes(entities.get(0));
		assertEquals(2, details[0].size());
		assertEquals(1, details[1].size());
		// attribs is self-closed, so its item path matches nothing.
		assertTrue(details[2].isEmpty());

		XPaths item = XPaths.compile("/item/@key", "/item");
		// The item text comes back unescaped, ready to be parsed as XML itself.
		assertEquals(Arrays.asList("routing.rule", "<rules><direct>log</direct></rules>"),
				Arrays.asList(item.getFirstValues(details[0].get(0))));
		assertEquals("<tick/>", item.getFirstValues(details[1].get(0))[1]);

		// MergeCfgDialogCompanion: an entity without @type makes the two lists differ in length
		List<String>[] typesIds = XPaths.compile("/configuration/entity/@type", "/configuration/entity/@id")
				.getValues(CONFIG);
		// Only two types are found against three ids, so index i of one list need not belong to
		// the same entity as index i of the other.
		assertEquals(Arrays.asList("Processor", "Decoration"), typesIds[0]);
		assertEquals(Arrays.asList("gen", "G1", "noType"), typesIds[1]);
	}

	/** the paths Rules and Rule read: exact absolute paths from the document root */
	@Test
	public void readsRules() {
		String rules = "<rules><direct>a</direct><error>e</error>"
				+ "<rule><condition>message.x == &quot;1&quot;</condition><ifTrue>b</ifTrue><direct>no</direct></rule>"
				+ "<direct>$dest</direct></rules>";
		// On this document /rules/rule matches the one nested rule, while /rule matches nothing
		// because rule is not the root.
		List<String>[] subXmls = XPaths.compile("/rules/var", "/rule/var", "/rules/rule", "/rule").getSubnodes(rules);
		assertEquals(1, subXmls[2].size());
		assertTrue(subXmls[3].isEmpty());

		List<String>[] unconditional = XPaths.compile("/rule/direct", "/rules/direct", "/rule/error", "/rules/error")
				.getValues(rules);
		// The direct inside rule is not among the /rules/direct values: only direct children of
		// rules count, which gives a and $dest.
		assertTrue(unconditional[0].isEmpty());
		assertEquals(Arrays.asList("a", "$dest"), unconditional[1]);
		assertEquals(Arrays.asList("e"), unconditional[3]);

		// Run on the extracted rule text, the /rule paths now apply; ifFalse is absent and gives
		// an empty list.
		List<String>[] parsed = XPaths.compile("/rule/condition", "/rule/ifTrue", "/rule/ifFalse")
				.getValues(subXmls[2].get(0));
		assertEquals(Arrays.asList("message.x == \"1\""), parsed[0]);
		assertEquals(Arrays.asList("b"), parsed[1]);
		assertTrue(parsed[2].isEmpty());

		assertTrue(XPath.compile("/rules/rule").getSubnodes("<rules/>").isEmpty());
		// The path / gives the whole document text.
		assertEquals("<x/>", XPath.compile("/").getFirstValue("<x/>"));
	}

	/** a DOCTYPE and processing instructions are skipped, a plain '>' in text is kept */
	@Test(timeout = 5000)
	public void skipsDeclarationsKeepsText() {
		String doc = "<?xml version=\"1.0\"?><!DOCTYPE a><a><?pi x?><b>x > y</b></a>";
		assertEquals("x > y", XPath.compile("/a/b").getFirstValue(doc));
	}
}
