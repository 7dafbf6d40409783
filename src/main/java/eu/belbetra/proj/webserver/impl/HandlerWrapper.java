/*
 * Bridges a Handler into the JDK HttpServer. For each exchange it cuts the path below the service
 * prefix and decodes the raw query into a map of repeated values. It then calls the handler and
 * turns its Response into a status, a Content-Type and a body. The exchange is closed in every
 * case, including when the handler or the decoding throws.
 */
package eu.belbetra.proj.webserver.impl;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import eu.belbetra.proj.webserver.service.Handler;
import eu.belbetra.proj.webserver.service.Response;

import gnu.trove.map.TMap;
import gnu.trove.map.hash.THashMap;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapts a Handler to the JDK's HttpServer: the handler gets the path below "/service/", the request
 * headers and the query parameters.
 */
class HandlerWrapper implements HttpHandler {

	private final Handler handler;
	private final String prefix;

	HandlerWrapper(Handler handler, String service) {
		this.handler = handler;
		this.prefix = "/" + service + "/";
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			// A path outside the prefix, such as "/other" for service "Flow", reaches the handler
			// as the empty string.
			path = path.startsWith(prefix) ? path.substring(prefix.length()) : "";

			TMap<String, List<String>> params = new THashMap<String, List<String>>();
			String query = exchange.getRequestURI().getRawQuery();
			// For "a=1&a=2&b" this gives a=[1, 2] and b=[""], keeping order; an empty query ""
			// gives one empty key with an empty value.
			if (query != null)
				for (String pair : query.split("&")) {
					int eq = pair.indexOf('=');
					String key = decode(eq < 0 ? pair : pair.substring(0, eq));
					String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
					if (!params.containsKey(key))
						params.put(key, new ArrayList<String>());
					params.get(key).add(value);
				}

			Response res = handler.handle(path, exchange.getRequestHeaders(), params);
			// Headers must be set before sendResponseHeaders, which commits them; a null body
			// sends length -1, which tells HttpServer there is no body.
			if (res.getContentType() != null)
				exchange.getResponseHeaders().set("Content-Type", res.getContentType().getString());
			byte[] content = res.getContent();
			exchange.sendResponseHeaders(res.getReturnCode().getHttpCode(), content == null ? -1 : content.length);
			if (content != null) {
				OutputStream os = exchange.getResponseBody();
				os.write(content);
				os.close();
			}
		} finally {
			exchange.close();
		}
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}
}
