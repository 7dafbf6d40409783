/*
 * Holds a processor's HTML help texts: a general text, a query text and one text per config key.
 * Each getter falls back to a fixed "No description available" paragraph when its text is absent.
 */
package eu.belbetra.tools.flow.objects.definitions;

import java.util.Map;

public class ProcessorHelp {
	/**
	 * Shared all-null instance, which ProcessorDef recognises by identity to know that loading
	 * must be retried.
	 */
	public static final ProcessorHelp EMPTY_HELP = new ProcessorHelp();

	private static final String NO_DESC_AVAILABLE = "<p>No description available.</p>";

	private final String help;
	private final String queryHelp;
	private final Map<String, String> cfgHelps;
	
	public ProcessorHelp(String help, String queryHelp, Map<String, String> cfgHelps) {
		this.help = help;
		this.queryHelp = queryHelp;
		this.cfgHelps = cfgHelps;
	}
	
	private ProcessorHelp() {
		this(null, null, null);
	}

	public String getHelp() {
		if (help == null) {
			return NO_DESC_AVAILABLE;
		}
		
		return help;
	}

	public String getQueryHelp() {
		if (queryHelp == null) {
			return NO_DESC_AVAILABLE;
		}
		
		return queryHelp;
	}

	public String getCfgHelp(String config) {
		// An empty or null map returns the fallback before config is looked at.
		if (cfgHelps == null || cfgHelps.isEmpty()) {
			return NO_DESC_AVAILABLE;
		}
		
		// Angle brackets are stripped before lookup, so "<path>" finds the entry stored under
		// "path".
		if (config.contains("<")) {
			config = config.replace("<", "").replace(">", "");
		}

		if (cfgHelps.containsKey(config)) {
			return cfgHelps.get(config);
		}
		
		return NO_DESC_AVAILABLE;
	}
		
}
