package eu.belbetra.proj.scripting.service;

//------------------------------------------------
public enum Scope {
	/**
	 * CONDITION and CONFIGURATION sources get a return wrapper at compile time; SCRIPT does not.
	 */
	CONDITION,
	CONFIGURATION,
	SCRIPT	

}
