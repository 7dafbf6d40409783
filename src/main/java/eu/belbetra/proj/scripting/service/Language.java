/*
 * Source languages a script can be compiled from.
 */
package eu.belbetra.proj.scripting.service;

//------------------------------------------------
public enum Language {
	LUA,
	JAVASCRIPT
	
}
