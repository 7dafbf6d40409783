package eu.belbetra.proj.scripting.service;

//------------------------------------------------
public enum Scope {
	/**
	 * Lua CONDITION and CONFIGURATION sources get a return wrapper at compile time; SCRIPT and
	 * JavaScript sources do not.
	 */
	CONDITION,
	CONFIGURATION,
	SCRIPT	

}
