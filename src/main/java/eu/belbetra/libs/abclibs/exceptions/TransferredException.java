/*
 * Carries an exception that arrived as text: its class name, message and stack trace as strings.
 * Both printStackTrace overrides print the stored trace text in place of this object's own local
 * trace.
 */
package eu.belbetra.libs.abclibs.exceptions;

import eu.belbetra.libs.commons.util.misc.IOUtils;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

public class TransferredException extends ABCLibException {

	private final String originalClass;
	private final String stackTrace;

	public TransferredException(String originalClass, String message, String stackTrace) {
		super("Original exception: [" + originalClass + "] " + message);
		this.originalClass = originalClass;
		this.stackTrace = stackTrace;
	}

	public String getOriginalClass() {
		return originalClass;
	}
	
	public String getOriginalStackTrace() {
		return stackTrace;
	}

	@Override
	public void printStackTrace(PrintStream s) {
		try {
			s.write(IOUtils.stringToBytes(stackTrace));
		} catch (IOException e) {
			// If writing the stored trace fails, the IOException's own trace is printed to the
			// same stream.
			e.printStackTrace(s); // fall-back
		}
	}

	@Override
	public void printStackTrace(PrintWriter s) {
		s.write(stackTrace);
	}
}
