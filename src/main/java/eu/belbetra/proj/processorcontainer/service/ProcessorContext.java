/*
 * Handed to Processor.startup, it gives a processor its outgoing side: sending messages or raw
 * strings, reporting errors with an optional exception and message, reading its name and config
 * store, looking up services, querying other processors by name, and a message gate.
 */
package eu.belbetra.proj.processorcontainer.service;

import eu.belbetra.libs.commons.basics.Message;
import eu.belbetra.libs.commons.exception.EntityNotFoundException;
import eu.belbetra.libs.commons.util.threads.ThreadGate;

public interface ProcessorContext {

	void sendMessage(Message message);

	void sendMessage(String rawMessage);

	void sendError(String error, Throwable exception, Message message);

	void sendError(String error, Throwable exception);

	void sendError(String error, Message message);

	void sendError(String error);

	String getProcessorName();

	ProcessorConfigStore getConfigStore();

	<T> T getOSGIService(Class<T> serviceClass) throws EntityNotFoundException;

	String query(String processorName, String request) throws LifeCycleException, EntityNotFoundException, Exception;

	ThreadGate getMessageGate();

}
