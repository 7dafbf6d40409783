/*
 * Compiles routing rule XML through RoutingContextImpl, with conditions run as Lua in a
 * ScriptingContextImpl, and checks the routes a router picks for XML messages. Each direct is
 * added, and a $ direct takes the message element of that name. A rule adds its ifTrue or its
 * ifFalse target.
 */
package eu.belbetra.proj.routing.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import eu.belbetra.libs.commons.basics.Message;
import eu.belbetra.proj.routing.service.Router;
import eu.belbetra.proj.scripting.impl.ScriptingContextImpl;
import eu.belbetra.proj.scripting.service.ScriptCompilationException;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class RoutingContextImplTest {

	private final RoutingContextImpl routing = new RoutingContextImpl(new ScriptingContextImpl());

	/**
	 * The expected strings list routes in sorted order, as the TreeSet handed in keeps them.
	 */
	private Set<String> routes(Router router, String payload) {
		return router.getOutRoutes(new Message(payload), new TreeSet<String>());
	}

	@Test
	public void routesByDirectsAndLuaConditions() throws Exception {
		Router router = routing.compile("<rules><direct>log</direct><direct>$target</direct>"
				+ "<rule><condition>message.kind == \"tick\"</condition><ifTrue>a</ifTrue><ifFalse>b</ifFalse></rule>"
				+ "<rule><condition>message.kind ~= \"tick\"</condition><ifTrue>c</ifTrue></rule></rules>");
		assertEquals("[a, log, x]", routes(router, "<m><kind>tick</kind><target>x</target></m>").toString());
		// With kind tock the first rule takes its ifFalse b, and the second rule, now true, adds
		// c.
		assertEquals("[b, c, log, y]", routes(router, "<m><kind>tock</kind><target>y</target></m>").toString());
		assertEquals("[]", routes(routing.compile("<rules/>"), "<m><kind>tick</kind></m>").toString());
	}

	@Test
	public void aFailingConditionAddsNoRouteAndSparesTheOthers() throws Exception {
		Router router = routing.compile("<rules><direct>log</direct>"
				+ "<rule><condition>message.kind.x == 1</condition><ifTrue>a</ifTrue><ifFalse>b</ifFalse></rule>"
				+ "<rule><condition>true</condition><ifTrue>c</ifTrue></rule></rules>");
		// <m/> has no kind, so message.kind.x fails: that rule adds neither a nor b, while c and
		// log still come.
		assertEquals("[c, log]", routes(router, "<m/>").toString());
		try {
			routing.compile("<rules><rule><condition>message.kind ==</condition><ifTrue>a</ifTrue></rule></rules>");
			fail("a condition that does not compile is refused");
		} catch (ScriptCompilationException e) {
			// expected
		}
	}
}
