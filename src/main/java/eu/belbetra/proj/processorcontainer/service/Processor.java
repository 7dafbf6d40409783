/*
 * Contract for a processor: lifecycle calls startup, reload and shutdown, handlers for incoming
 * messages and string queries, and a configuration check against a store.
 */
package eu.belbetra.proj.processorcontainer.service;

import eu.belbetra.libs.commons.basics.Message;
import eu.belbetra.libs.commons.exception.NotProperlyConfiguredException;

public interface Processor {

	void startup(ProcessorContext context) throws Exception;

	void shutdown() throws Exception;

	void reload() throws Exception;

	void onMessage(Message message) throws Exception;


	String onQuery(String request) throws Exception;


	void checkConfigurations(ProcessorConfigStore cfgStore) throws NotProperlyConfiguredException;

}
