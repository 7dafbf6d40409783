/*
 * Holds a processor's help text, query help and per-configuration help. Missing help texts are
 * replaced by a fixed "No description available" paragraph.
 */
package eu.belbetra.proj.processorcontainer.impl;

import eu.belbetra.proj.processorcontainer.service.ProcessorHelp;

import gnu.trove.map.TMap;

public class ProcessorHelpImpl implements ProcessorHelp {
	
	/**
	 * All fields are null: both help getters return the placeholder, and getCfgHelps returns null.
	 */
	public static final ProcessorHelpImpl EMPTY_HELP = new ProcessorHelpImpl();
	
	private static final String NO_DESC_AVAILABLE = "<p>No description available.</p>";
	private final String help;
	private final String queryHelp;
	private final TMap<String, String> cfgHelps;
	
	public ProcessorHelpImpl(final String help, final String queryHelp, final TMap<String, String> cfgHelps) {
		this.help = help;
		this.queryHelp = queryHelp;
		this.cfgHelps = cfgHelps;
	}
	
	private ProcessorHelpImpl() {
		this(null, null, null);
	}
	
	@Override
	public String getHelp() {
		if (help == null) {
			return NO_DESC_AVAILABLE;
		}
		return help;
	}
	
	@Override
	public String getQueryHelp() {
		if (queryHelp == null) {
			return NO_DESC_AVAILABLE;
		}
		return queryHelp;
	}
	
	/**
	 * Gets no placeholder, so it may return null.
	 */
	@Override
	public TMap<String, String> getCfgHelps() {
		return cfgHelps;
	}

}
