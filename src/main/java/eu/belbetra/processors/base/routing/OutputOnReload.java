/*
 * Sends one configured text as an output message each time the processor is reloaded, and sends
 * nothing at startup. It takes no input messages and answers no queries, so reload is its only
 * trigger.
 */
package eu.belbetra.processors.base.routing;

import eu.belbetra.libs.commons.basics.Message;
import eu.belbetra.proj.processorcontainer.service.Processor;
import eu.belbetra.proj.processorcontainer.service.ProcessorConfigStore;
import eu.belbetra.proj.processorcontainer.service.ProcessorContext;
import eu.belbetra.proj.processorcontainer.service.procattributes.CfgDef;
import eu.belbetra.proj.processorcontainer.service.procattributes.CfgDefs;
import eu.belbetra.proj.processorcontainer.service.procattributes.NoInputMessages;
import eu.belbetra.proj.processorcontainer.service.procattributes.NoQueriesAllowed;
import eu.belbetra.proj.processorcontainer.service.procattributes.ProcessorGroup;

@ProcessorGroup(value = "Routing")
@NoInputMessages
@NoQueriesAllowed
@CfgDefs({
    // The key is mandatory, so loadConfig reads it without a default.
    @CfgDef(key = OutputOnReload.KEY_MESSAGE, mandatory = true, dynamic = false)
})
public class OutputOnReload implements Processor {

    protected static final String KEY_MESSAGE = "message";

    private String message = null;
    private ProcessorContext context;

    public void startup(ProcessorContext context) {
        this.context = context;
        loadConfig();
    }

    // The configuration is reloaded before sending, so the text sent is always the newly
    // configured one, not the previous value.
    public void reload() {
        loadConfig();
        context.sendMessage(message);
    }

    private void loadConfig() {
        // No default is given; the result comes straight from the store.
        message = context.getConfigStore().getConfig(KEY_MESSAGE);
    }

    public void shutdown() {
        context = null;
        message = null;
    }

    // The NoInputMessages annotation declares that no messages arrive here, so this method does
    // nothing.
    public void onMessage(Message message) {
        // NOP
    }

    public String onQuery(String request) {
        return null;
    }

    public void checkConfigurations(ProcessorConfigStore cfgStore) {
        // NOP
    }

}
