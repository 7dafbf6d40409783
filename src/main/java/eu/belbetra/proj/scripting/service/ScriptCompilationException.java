/*
 * Checked exception for a script source that does not compile, carrying only a message.
 */
package eu.belbetra.proj.scripting.service;

//------------------------------------------------
public class ScriptCompilationException extends Exception {

	//------------------------------------------------
	public ScriptCompilationException(String message) {
		super(message);
	}

}
