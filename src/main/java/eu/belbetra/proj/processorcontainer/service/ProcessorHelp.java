package eu.belbetra.proj.processorcontainer.service;

import gnu.trove.map.TMap;

public interface ProcessorHelp {

	String getHelp();

	/**
	 The help about the query will be a snippet of code illustrating usage of {@link ProcessorContainer#query(String, String)}.
	 */
	String getQueryHelp();

	/**
	 * Help text for each config, keyed by config key.
	 */
	TMap<String, String> getCfgHelps();
}
