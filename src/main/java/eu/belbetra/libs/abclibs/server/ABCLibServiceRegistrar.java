/*
 * Binds a service name to its implementation and error handler, with an optional auth provider, or
 * unbinds it.
 */
package eu.belbetra.libs.abclibs.server;

public interface ABCLibServiceRegistrar {
	void registerService(String name, ABCLibService service, ErrorHandler errorHandler, AuthProvider authProvider);

	void registerService(String name, ABCLibService service, ErrorHandler errorHandler);

	void unregisterService(String name);
}
