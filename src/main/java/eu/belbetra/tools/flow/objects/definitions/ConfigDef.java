/*
 * Holds one config key of a processor together with its mandatory and dynamic flags, as parsed by
 * ProcessorDefinitions; none of its fields change after construction.
 */
package eu.belbetra.tools.flow.objects.definitions;

public class ConfigDef {
	
	private final String key;
	private final boolean mandatory;
	
	private final boolean dynamic;
	
	public ConfigDef(String key, boolean mandatory, String help, boolean dynamic) {
		this.key = key;
		this.mandatory = mandatory;
		this.dynamic = dynamic;
	}

	public String getKey() {
		return key;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public boolean isDynamic() {
		return dynamic;
	}
}
