package eu.belbetra.proj.routing.impl;

import java.util.Map;

/**
 * an outlet that always yields the same fixed route
 */
public class ConstantOutlet implements Outlet {
	private final String value;
	public ConstantOutlet(String value) {
		this.value = value;
	}
	/**
	 * The variable map is ignored, so a null map is accepted.
	 */
	public String getValue(Map<String, String> vars) {
		return value;
	}
}
