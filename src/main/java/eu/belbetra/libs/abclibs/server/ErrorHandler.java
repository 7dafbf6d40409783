/*
 * Receives exceptions raised while serving connections, per service or server-wide.
 */
package eu.belbetra.libs.abclibs.server;

public interface ErrorHandler {
	void handleError(Exception e);
}
