/*
 * Checks GeneralUtils.getMostSimilarConfig in both directions: an actual key against definitions
 * with <n> and <xxx> placeholders, and a definition against actual keys. It returns null when
 * nothing matches.
 */
package eu.belbetra.libs.commons.util.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class GeneralUtilsTest {

	@Test
	public void mostSimilarConfig() {
		// actual key against definitions (ProcessorFrame: not recognized unless one matches)
		assertEquals("port_<n>", GeneralUtils.getMostSimilarConfig("port_12", Arrays.asList("port", "port_<n>")));
		// <n> needs digits, so port_x matches neither entry.
		assertNull(GeneralUtils.getMostSimilarConfig("port_x", Arrays.asList("port", "port_<n>")));
		// <xxx> covers "a.b", dots included, and the longer definition is picked over a bare
		// <xxx>.
		assertEquals("map.<xxx>.port_<n>",
				GeneralUtils.getMostSimilarConfig("map.a.b.port_1", Arrays.asList("<xxx>", "map.<xxx>.port_<n>")));
		// An exact match wins over an <xxx> pattern that could also cover the key.
		assertEquals("a.b", GeneralUtils.getMostSimilarConfig("a.b", Arrays.asList("a<xxx>", "a.b")));
		// definition against actual keys (ProcessorFrame: mandatory key present)
		assertEquals("host_2", GeneralUtils.getMostSimilarConfig("host_<n>", Arrays.asList("port_1", "host_2")));
		// Neither "host_" with no digits nor "hostx" fits host_<n>.
		assertNull(GeneralUtils.getMostSimilarConfig("host_<n>", Arrays.asList("host_", "hostx")));
	}
}
