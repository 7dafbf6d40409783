/*
 * Yields one route, possibly looked up in a variable map.
 */
package eu.belbetra.proj.routing.impl;

import java.util.Map;

public interface Outlet {
	String getValue(Map<String, String> vars);
}
