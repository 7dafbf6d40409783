/*
 * Checked exception for a compiled script that fails while running, carrying only the message.
 */
package eu.belbetra.proj.scripting.service;

//------------------------------------------------
public class ScriptRuntimeException extends Exception {

	//------------------------------------------------
	public ScriptRuntimeException(String message) {
		super(message);
	}

}
