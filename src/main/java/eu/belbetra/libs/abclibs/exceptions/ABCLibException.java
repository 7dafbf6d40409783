/*
 * Base checked exception of the library. Because it extends IOException, it can pass through
 * stream methods that declare IOException.
 */
package eu.belbetra.libs.abclibs.exceptions;

import java.io.IOException;

public class ABCLibException extends IOException {

	public ABCLibException() {
		super();
	}

	public ABCLibException(String message) {
		super(message);
	}

	public ABCLibException(Throwable cause) {
		super(cause);
	}

	public ABCLibException(String message, Throwable cause) {
		super(message, cause);
	}
}
