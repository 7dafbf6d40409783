/*
 * Immutable holder for one configuration definition: its key, whether it is mandatory and whether
 * it may be dynamic. ProcRepository builds these from the CfgDef annotations on processor classes.
 */
package eu.belbetra.proj.processorcontainer.impl;

import eu.belbetra.proj.processorcontainer.service.ConfigDef;

public class ConfigDefImpl implements ConfigDef {
	private final String key;

	private final boolean mandatory;

	private final boolean dynamic;

	public ConfigDefImpl(String key, boolean mandatory, boolean dynamic) {
		this.key = key;
		this.mandatory = mandatory;
		this.dynamic = dynamic;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public boolean isMandatory() {
		return mandatory;
	}

	@Override
	public boolean canBeDynamic() {
		return dynamic;
	}
}
