/*
 * Service contract for mounting handlers by service name, removing them and shutting the server
 * down.
 */
package eu.belbetra.proj.webserver.service;

public interface Server {

	public void addHttpHandler(String service, Handler handler);

	public void removeHandler(String service);

	public void close();

}
