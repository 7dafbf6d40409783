package eu.belbetra.processors.base.routing;

import eu.belbetra.libs.commons.basics.Message;
import eu.belbetra.proj.processorcontainer.service.Processor;
import eu.belbetra.proj.processorcontainer.service.ProcessorConfigStore;
import eu.belbetra.proj.processorcontainer.service.ProcessorContext;
import eu.belbetra.proj.processorcontainer.service.procattributes.CfgDef;
import eu.belbetra.proj.processorcontainer.service.procattributes.NoInputMessages;
import eu.belbetra.proj.processorcontainer.service.procattributes.NoOutputMessages;
import eu.belbetra.proj.processorcontainer.service.procattributes.ProcessorGroup;

/**
 * This processor is designed to answer queries. Its reactions to messages are
 * none, it will just answer the configured string to queries. See {@code #KEY_RESPONSE}
 * for the configurable reply string.
 */
@ProcessorGroup(value = "Routing")
@NoInputMessages
@NoOutputMessages
@CfgDef(key = QueryResponder.KEY_RESPONSE, mandatory = true, dynamic = false)
public class QueryResponder implements Processor {

	/**
	 * Every query is answered with this configured string, whatever the request.
	 */
	protected static final String KEY_RESPONSE = "response";

	/**
	 * Volatile so a value replaced by reload on one thread is seen by query threads. It is null
	 * after shutdown.
	 */
	private volatile String response  = null;
	private ProcessorContext context;

	public void startup(ProcessorContext context) {
		this.context = context;
		loadConfig();
	}

	public void reload() {
		loadConfig();
	}

	private void loadConfig() {
		response = context.getConfigStore().getConfig(KEY_RESPONSE);
	}

	public void shutdown() {
		context = null;
		response = null;
	}

	public void onMessage(Message message) {
		// NOP
	}

	public String onQuery(String request) {
		// The request content is ignored.
		return response;
	}

	public void checkConfigurations(ProcessorConfigStore cfgStore) {
		// NOP
	}

}
