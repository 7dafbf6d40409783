/*
 * Passes every incoming message straight on to the next processors, adding only a debug log line
 * that names this processor. It has no configuration, and it answers every query with null.
 */
package eu.belbetra.processors.base.routing;

import eu.belbetra.libs.commons.basics.Message;
import eu.belbetra.proj.foundation.service.APQLog;
import eu.belbetra.proj.processorcontainer.service.Processor;
import eu.belbetra.proj.processorcontainer.service.ProcessorConfigStore;
import eu.belbetra.proj.processorcontainer.service.ProcessorContext;
import eu.belbetra.proj.processorcontainer.service.procattributes.NoQueriesAllowed;
import eu.belbetra.proj.processorcontainer.service.procattributes.ProcessorGroup;
import eu.belbetra.proj.processorcontainer.service.procattributes.ThreadSafeProcessor;

@ProcessorGroup(value = "Routing")
@NoQueriesAllowed
@ThreadSafeProcessor
public class DummyProcessor implements Processor {

    /**
     * The field is volatile so that the context set in startup, and cleared in shutdown, is
     * visible to whichever thread calls onMessage.
     */
    private volatile ProcessorContext context;

    public void startup(ProcessorContext context) {
        this.context = context;
    }

    public void shutdown() {
        context = null;
    }

    public void reload() {
        // NOP
    }

    public void onMessage(Message message) {
        // The processor name is read from the context at each call and is not cached.
        APQLog.debug("Processor <%s>: send message ", context.getProcessorName());
        context.sendMessage(message);
    }

    public String onQuery(String request) {
        return null;
    }

    public void checkConfigurations(ProcessorConfigStore cfgStore) {
        // NOP
    }

}
