/*
 * Carries no message or cause; its type alone signals the condition.
 */
package eu.belbetra.libs.abclibs.exceptions;

public class CorruptedDataException extends ABCLibException {

	public CorruptedDataException() {
		super();
	}
}
