/*
 * Route read from the variable map by name, with the '$' prefix already stripped.
 */
package eu.belbetra.proj.routing.impl;

import java.util.Map;

public class VariableOutlet implements Outlet {
	private final String varName;
	public VariableOutlet(String varName) {
		this.varName = varName;
	}
	public String getValue(Map<String, String> vars) {
		// extract variables
		return vars.get(varName);
	}
}
