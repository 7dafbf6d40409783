/*
 * Contract for a service that turns a request path, headers and parameters into a Response.
 */
package eu.belbetra.proj.webserver.service;

import gnu.trove.map.TMap;

import java.util.List;
import java.util.Map;

public interface Handler {

	public Response handle(
			String path,
			Map<String, List<String>> headers,
			TMap<String, List<String>> params);
	
}
