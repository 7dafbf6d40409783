/*
 * Starts and stops the processor container bundle. It looks up the storage, transport, routing and
 * scripting services, then registers a processor class repository and a container built on them.
 * It also exposes the container's query method through an optional string-service registrar and an
 * optional web server, both under the name "querypoint". Both hooks read the container field on
 * every call, so stopBundle removes them before it shuts the container down and clears the field.
 */
package eu.belbetra.proj.processorcontainer;

import eu.belbetra.libs.abclibs.server.ABCLibServiceRegistrar;
import eu.belbetra.libs.abclibs.server.ErrorHandler;
import eu.belbetra.libs.abclibs.stringwrapper.server.ABCStringService;
import eu.belbetra.libs.commons.exception.EntityNotFoundException;
import eu.belbetra.libs.commons.osgi.BaseActivator;
import eu.belbetra.libs.commons.util.misc.FileUtils;
import eu.belbetra.proj.foundation.service.APQLog;
import eu.belbetra.proj.processorcontainer.impl.ProcRepository;
import eu.belbetra.proj.processorcontainer.impl.ProcessorContainerImpl;
import eu.belbetra.proj.processorcontainer.service.ProcRepos;
import eu.belbetra.proj.processorcontainer.service.ProcessorContainer;
import eu.belbetra.proj.routing.service.RoutingContext;
import eu.belbetra.proj.scripting.service.APQScriptingContext;
import eu.belbetra.proj.storage.service.EntityStore;
import eu.belbetra.proj.transport.service.Transport;
import eu.belbetra.proj.webserver.service.Handler;
import eu.belbetra.proj.webserver.service.MimeType;
import eu.belbetra.proj.webserver.service.Response;
import eu.belbetra.proj.webserver.service.ReturnCode;
import eu.belbetra.proj.webserver.service.Server;

import gnu.trove.map.TMap;

import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleActivator;

/**
 * Service main class.
 * 
 */

public class Activator extends BaseActivator implements BundleActivator {
	/**
	 * Both the string-service hook and the HTTP handler are registered under this name, and
	 * stopBundle removes them under the same name.
	 */
	private static final String SERVICE_NAME = "querypoint"; //$NON-NLS-1$
	
	private ProcessorContainerImpl container;
	
	private ABCLibServiceRegistrar abcRegistrar;
	
	private Server webServer;

	@Override
	protected void startBundle() {
		APQLog.info("Starting service APQProcessorContainer..."); //$NON-NLS-1$
		EntityStore storageFactoryService = getService(EntityStore.class);
		Transport transportService = getService(Transport.class);
		RoutingContext routingContext = getService(RoutingContext.class);
		APQScriptingContext scriptingContext = getService(APQScriptingContext.class);
		
		ProcRepository repo = new ProcRepository();
		// The same repository instance is published as ProcRepos and also handed to the container
		// below.
		registerService(ProcRepos.class, repo);
		
		int queueSize;
		// Any failure falls back to 1500. An unset property gives parseInt a null, which it
		// rejects, and text such as "abc" is rejected the same way.
		try {
			queueSize = Integer.parseInt(System.getProperty("procs_queue_size"));
		} catch (Exception e) {
			APQLog.warn("Malformed queue size, using 1500");
			queueSize = 1500;
		}
		
		container = new ProcessorContainerImpl(repo, storageFactoryService, transportService, context, routingContext, scriptingContext, queueSize);
		registerService(ProcessorContainer.class, container);
		
		abcRegistrar = getService(ABCLibServiceRegistrar.class);
		// Both hooks are optional: if a lookup yields null, the container is still registered but
		// cannot be reached that way.
		if (abcRegistrar != null) {
			ABCStringService hook = new ABCStringService() {
				@Override
				public String answer(String... request) throws Exception {
					// request[0] is the processor name and request[1] the query text.
					if (request.length != 2) { throw new IllegalArgumentException("Expecting exactly two arguments"); }
					return container.query(request[0], request[1]);
				}
			};
			abcRegistrar.registerService(SERVICE_NAME, hook, new ErrorHandler() {
				
				@Override
				public void handleError(Exception e) {
					APQLog.error(SERVICE_NAME, e);
				}
			});
		}
		
		webServer = getService(Server.class);
		if (webServer != null) {
			Handler handler = new Handler() {
				@Override
				public Response handle(String path, Map<String, List<String>> headers, TMap<String, List<String>> params) {
					Response ret = new Response();
					ret.setContentType(MimeType.TEXT);
					try {
						// A request without a query parameter fails here with a
						// NullPointerException, which the generic catch below turns into a 500
						// response.
						String query = params.get("query").get(0);
						
						// The path is used as the processor name exactly as handed in, for example
						// "parser".
						String response = container.query(path, query);
		
						ret.setContent(response.getBytes(FileUtils.UTF8));
						ret.setReturnCode(ReturnCode.OK);
					} catch (EntityNotFoundException e) {
						// Unknown processors map to 404 and no content is set.
						ret.setReturnCode(ReturnCode.NOT_FOUND);
					} catch (Exception e) {
						// Falls back to toString when the exception has no message, for example a
						// bare NullPointerException, so the body always names the error.
						ret.setContent((e.getMessage() != null ? e.getMessage() : e.toString()).getBytes(FileUtils.UTF8));
						ret.setReturnCode(ReturnCode.INTERNAL_SRV_ERROR);
					}
					return ret;
				}
			};
			webServer.addHttpHandler(SERVICE_NAME, handler);
		}
		
		APQLog.info("Service started."); //$NON-NLS-1$
	}

	@Override
	protected void stopBundle() {
		APQLog.info("Stopping service APQProcessorContainer..."); //$NON-NLS-1$
		
		// Hooks are removed before the container is shut down. Otherwise a request arriving in
		// between would reach a stopped container, or fail on null once the field is cleared.
		if (this.abcRegistrar != null) {
			this.abcRegistrar.unregisterService(SERVICE_NAME);
			abcRegistrar = null;
		}
		
		if (this.webServer != null) {
			this.webServer.removeHandler(SERVICE_NAME);
			webServer = null;
		}
		
		
		container.shutdown();
		container  = null;
		APQLog.info("Service stopped."); //$NON-NLS-1$
	}
}
