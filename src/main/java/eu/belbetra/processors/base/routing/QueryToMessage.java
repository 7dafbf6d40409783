/*
 * Turns each query into an output message: the query text is trimmed, logged at debug level, sent
 * to the next processors, and the caller receives a fixed acknowledgement. It has no configuration
 * and ignores incoming messages.
 */
package eu.belbetra.processors.base.routing;

import eu.belbetra.libs.commons.basics.Message;
import eu.belbetra.proj.foundation.service.APQLog;
import eu.belbetra.proj.processorcontainer.service.Processor;
import eu.belbetra.proj.processorcontainer.service.ProcessorConfigStore;
import eu.belbetra.proj.processorcontainer.service.ProcessorContext;
import eu.belbetra.proj.processorcontainer.service.procattributes.NoInputMessages;
import eu.belbetra.proj.processorcontainer.service.procattributes.ProcessorGroup;

/**
 * This processor is designed to forward Query calls to output messages. Its reactions to messages are
 * none.
 */
@ProcessorGroup(value = "Routing")
@NoInputMessages
public class QueryToMessage implements Processor {

	/**
	 * A constant reply, returned whatever happens to the forwarded message.
	 */
	private static final String QUERY_DEFAULT_RESPONSE_OK = "Ok.";
	private ProcessorContext context;

	public void startup(ProcessorContext context) {
		this.context = context;
		loadConfig();
	}

	public void reload() {
		loadConfig();
	}

	/**
	 * Nothing is configurable; startup and reload still call this method so both follow the same
	 * path as the other processors.
	 */
	private void loadConfig() {
		// NOP
	}

	public void shutdown() {
		context = null;
	}

	public void onMessage(Message message) {
		// NOP
	}

	public String onQuery(String request) {
		// Leading and trailing whitespace is removed before logging and sending, so a query of "
		// go " is forwarded as "go".
		request = request.trim();
		APQLog.debug("Processor <%s> route request = %s", context.getProcessorName(), request);
		context.sendMessage(request);
		// The reply only confirms that the message was handed to sendMessage. It does not carry
		// any result from the processors that receive it.
		return QUERY_DEFAULT_RESPONSE_OK;
	}

	public void checkConfigurations(ProcessorConfigStore cfgStore) {
		// NOP
	}

}
