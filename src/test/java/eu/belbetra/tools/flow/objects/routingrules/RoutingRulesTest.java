/*
 * Parses an XML rule set into RoutingRules, checks its direct, error and conditional routes, then
 * checks that its own XML survives a parse round trip.
 */
package eu.belbetra.tools.flow.objects.routingrules;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RoutingRulesTest {

	@Test
	public void readsBackItsOwnXmlAndDropsRulesWithoutCondition() {
		// The first rule has no condition, so its x must not appear among the conditional routes.
		String xml = "<rules><direct>a</direct><error>e</error>"
				+ "<rule><ifTrue>x</ifTrue></rule>"
				+ "<rule><condition>message.k == \"v\"</condition><ifTrue>b</ifTrue><ifFalse>c</ifFalse></rule></rules>";
		RoutingRules rules = RoutingRules.parse(xml);
		assertEquals("[a]", rules.getDirect().toString());
		assertEquals("[e]", rules.getError().toString());
		assertEquals("[b, c]", rules.getConditionalRoutes().toString());
		// toXML output, parsed and written again, must give identical XML.
		assertEquals(rules.toXML(), RoutingRules.parse(rules.toXML()).toXML());
	}
}
