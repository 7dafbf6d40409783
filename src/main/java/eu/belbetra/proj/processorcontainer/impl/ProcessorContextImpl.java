/*
 * Serves as the runtime handle of one processor, built from its ProcessorFrame. Outgoing messages
 * are stamped with the processor name and a fresh timestamp, counted, and sent to the queues that
 * the frame's router picks, using the container's Transport. Errors become a map-payload message
 * that goes to the router's error routes, or else to the first existing queue among the processor,
 * group and global error channels. When no queue accepts it, a readable text report is logged
 * instead. The handle also looks up OSGi services and records each reference so ungetOSGIServices
 * can release them, forwards queries through the container, and holds a config store that is only
 * available after setConfigStore.
 */
package eu.belbetra.proj.processorcontainer.impl;

import eu.belbetra.libs.commons.basics.Message;
import eu.belbetra.libs.commons.exception.EntityNotFoundException;
import eu.belbetra.libs.commons.util.threads.ThreadGate;
import eu.belbetra.proj.foundation.service.APQLog;
import eu.belbetra.proj.processorcontainer.service.LifeCycleException;
import eu.belbetra.proj.processorcontainer.service.ProcessorConfigStore;
import eu.belbetra.proj.processorcontainer.service.ProcessorContext;
import eu.belbetra.proj.scripting.service.APQScriptingContext;
import eu.belbetra.proj.storage.service.exceptions.StorageException;
import eu.belbetra.proj.transport.service.QueueConfigException;
import eu.belbetra.proj.transport.service.Transport;

import gnu.trove.set.hash.THashSet;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class ProcessorContextImpl implements ProcessorContext {

    /**
     * Appended to the processor name for its own error channel, e.g. orders becomes ordersError.
     */
    private static final String ERROR_SUFFIX = "Error";
    private static final String GLOBAL_ERROR_CHANNEL = "GlobalErrorChannel";

    /**
     * Line separator used between the sections of the text error report.
     */
    private static final String CRLF = "\r\n";

    private final ProcessorFrame frame;
    private final StatsCollector statsCollector;
    private final String errorChannel;
    private final String groupErrorChannel;
    private final BundleContext context;

    /**
     * Null until setConfigStore is called; getConfigStore just returns the current value.
     */
    private ProcessorConfigStore configStore;

    /**
     * The processor name and statistics collector are read from the frame once, so both error
     * channel names are fixed for the life of this object.
     */
    public ProcessorContextImpl(ProcessorFrame frame, BundleContext context, APQScriptingContext scriptingContext) throws StorageException {
        this.errorChannel = frame.getProcessorName() + ERROR_SUFFIX;
        this.groupErrorChannel = composeGroupErrorChannel(frame
                .getProcessorName());
        this.frame = frame;
        this.statsCollector = frame.getStatsCollector();
        this.context = context;
    }

    /**
     * For sales.orders the first dot is at index 5, so substring(0, 6) + Error gives sales.Error.
     * A name with no dot or a leading dot gives null, and so does sales.Error itself, whose group
     * channel would be its own name.
     */
    private static String composeGroupErrorChannel(String pName) {
        int pos = pName.indexOf('.');
        if (pos <= 0)
            return null;
        String ret = pName.substring(0, pos + 1) + ERROR_SUFFIX;
        if (ret.equals(pName))
            return null;
        return ret;
    }

    @Override
    public void sendMessage(String message) {
        // Wraps the text in a new Message and takes the same path as a prebuilt message.
        sendMessage(new Message(message));
    }

    /**
     * Passed to the router on every routing call; both send paths lock on it, so only one thread
     * at a time uses it from this context.
     */
    private final Set<String> tmpRoutes = new THashSet<String>();
    
    @Override
    public void sendMessage(Message message) {
        // Overwrites any earlier sender and timestamp, so a received message that is forwarded
        // goes out as coming from this processor.
        message.setSender(frame.getProcessorName());
        message.renewTimestamp();

        // Counted before routing, so a message that finds no route, or fails for a missing router,
        // is still counted.
        statsCollector.onMessage();

        synchronized (tmpRoutes) {
            // Without a router the send is logged and aborted with a RuntimeException while the
            // lock is held; the lock is released as the exception leaves the synchronized block.
            if (frame.getRouter() == null) {
                APQLog.error("No routing rule defined for processor <%s>, class <%s>",
                        this.getProcessorName(), frame.getProcessor().getClass().toString());
                throw new RuntimeException(
                        "No routing rule defined for processor"
                                + this.getProcessorName() + " class "
                                + frame.getProcessor().getClass().toString());
            }           
            Set<String> routes = frame.getRouter().getOutRoutes(message, tmpRoutes);
            Transport trx = frame.getContainer().getTransport();
            // i advances for every route, skipped ones included, so the original object goes only
            // to the route in the last iteration position. With three routes, positions 0 and 1
            // get clones and position 2 gets the original; if that last queue does not exist,
            // every sent copy is a clone.
            int i = 0;
            for (String queueName : routes) {
                if (queueName == null) {
                    APQLog.debug(
                            "Returned null output queue from processor <%s>, class <%s>, message:\r\t%s",
                            getProcessorName(), frame.getProcessor().getClass()
                                    .toString(), message.getPayloadAsString());
                    i++;
                    continue;
                }
                // Queues that do not exist in the transport are skipped without logging.
                if (!trx.exists(queueName)) {
                    i++;
                    continue;
                }
                // The last route gets the original message, the others a copy
                Message toSend = i == routes.size() - 1 ? message : message
                        .clone();
                try {
                    trx.publish(queueName, toSend);
                } catch (QueueConfigException e) {
                    APQLog.error(
                            "Error during publish message for processor <%s>, class <%s>, queue <%s>",
                            e,
                            getProcessorName(), frame.getProcessor().getClass()
                                    .toString(), queueName);
                }
                i++;
            }
        }
    }

    @Override
    public void sendError(
            String errorMsg,
            Throwable exception,
            Message offender) {

    	// The error is counted before any routing, so it is counted even when nothing is
    	// published.
    	statsCollector.onError();
        
        Message message = composeErrorMsg(errorMsg, exception, offender, getProcessorName());
        // Stamped with this processor as sender, while the offender's own sender is kept inside
        // the payload.
        message.setSender(frame.getProcessorName());
        

        // Stays true while no error queue has received the message
        boolean notPublished = true;
        
        synchronized (tmpRoutes) {
            if (frame.getRouter() == null) {
                APQLog.error("No routing rule defined for processor <%s>, class <%s>",
                    this.getProcessorName(), frame.getProcessor().getClass().toString());
                throw new RuntimeException(
                    "No routing rule defined for processor" + this.getProcessorName() + " class "
                        + frame.getProcessor().getClass().toString());
            }
            Transport trx = frame.getContainer().getTransport();

            // The error routes are chosen from the offending message, which is null when sendError
            // is called without one.
            Set<String> routes = frame.getRouter().getErrorRoutes(offender, tmpRoutes);
            // No error routes: fall back to the processor, group or global error channel
            if (routes.isEmpty()) {
                String route = null;
                // Only the first existing channel is used. For sales.orders the checks go
                // sales.ordersError, then sales.Error, then GlobalErrorChannel.
                if (trx.exists(errorChannel))
                    route = errorChannel;
                else if (groupErrorChannel != null && trx.exists(groupErrorChannel))
                    route = groupErrorChannel;
                else if (trx.exists(GLOBAL_ERROR_CHANNEL))
                    route = GLOBAL_ERROR_CHANNEL;
                // If none of the channels exists, routes stays empty, nothing is published and the
                // report is logged below.
                if (route != null) {
                    routes = new THashSet<String>();
                    routes.add(route);
                }
            }
            APQLog.debug("Publish error message from processor <%s> to <%s> queues",
                    this.getProcessorName(), Integer.toString(routes.size()));

            for (String queueName : routes) {
                if (queueName == null) {
                    APQLog.debug("Returned null error queue from processor <%s>, class <%s>, message:\r\t%s",
                            getProcessorName(), frame.getProcessor().getClass().toString(),
                            message.getPayloadAsString());
                    continue;
                }
                if (!trx.exists(queueName)) {
                    continue;
                }
                try {
                    // Each error queue gets its own clone of the composed message.
                    trx.publish(queueName, message.clone());
                    // Cleared only once a publish succeeds, so a failed publish still triggers the
                    // log report.
                    notPublished = false;
                } catch (QueueConfigException e) {
                    APQLog.error(
                            "Error during publishing error message for processor <%s>, class <%s>, queue <%s>",
                            e,
                            getProcessorName(), frame.getProcessor().getClass().toString(),
                            queueName);
                }
            }
        }

        // The full report is logged only when no error queue took the message.
        if (notPublished)
            APQLog.error(composeErrorReport(errorMsg, exception, offender, getProcessorName()));
    }

    @Override
    public void sendError(String errorMsg, Throwable exception) {
        // Overloads pass null for the parts they lack; both composers leave out sections whose
        // input is null.
        sendError(errorMsg, exception, null);
    }

    @Override
    public void sendError(String errorMsg, Message offender) {
        sendError(errorMsg, null, offender);
    }

    @Override
    public void sendError(String errorMsg) {
        sendError(errorMsg, null, null);
    }

    /**
     * Builds a multi-line text report: processor name and error text, then the stack trace and the
     * offending sender, timestamp and payload, each when present, separated by CRLF pairs.
     */
    private static String composeErrorReport(String errorMsg,
            Throwable exception, Message offender,
            String procName) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.format("Error in processor \"%s\"", procName);
        pw.append(CRLF);
        pw.format("Error message: \"%s\"", errorMsg);
        if (exception != null) {
            pw.append(CRLF);
            pw.append(CRLF);
            exception.printStackTrace(pw);
        }
        if (offender != null) {
            pw.append(CRLF);
            pw.append(CRLF);
            pw.format("Offending message (domain: \"%s\", timestamp: %d):",
                    offender.getSender(), offender.getTimestamp());
            pw.append(CRLF);
            pw.append(CRLF);
            pw.append(offender.getPayloadAsString());
        }
        pw.append(CRLF);
        pw.close();

        return sw.toString();
    }

    /**
     * Composes an error message for returning the error on the Error Queue.
     */
    private static Message composeErrorMsg(
            String errorMsg, Throwable exception, Message offender,
            String procName) {
        // Taken as decimal epoch milliseconds at the moment of composition, not the offender's
        // timestamp.
        String millis = Long.toString(System.currentTimeMillis());

        Message ret = new Message();

        // Fills the new message's own payload map in place, so these entries are what the error
        // queues receive.
        Map<String, String> payload = ret.getPayload();

        payload.put("emitter", procName);
        payload.put("tstamp", millis);
        payload.put("reason", errorMsg);

        // Offending-message fields are added only when an offender was given.
        if (offender != null) {
            payload.put("offending.msg.domain", offender.getSender());
            payload.put("offending.msg.tstamp",
                    Long.toString(offender.getTimestamp()));
            payload.put("offending.msg", offender.getPayloadAsString());
        }
        if (exception != null) {
            payload.put("exception.class", exception.getClass().getName());
            payload.put("exception.message", exception.getMessage());

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintWriter pw = new PrintWriter(baos);
            exception.printStackTrace(pw);
            pw.close();

            // PrintWriter on a stream writes with the default charset, and new String decodes with
            // the default charset, so the trace text round-trips consistently.
            payload.put("exception.stacktrace", new String(baos.toByteArray()));
        }
        return ret;
    }

    @Override
    public String getProcessorName() {
        return frame.getProcessorName();
    }

    @Override
    public ThreadGate getMessageGate() {
        return frame.getMessageGate();
    }

    @Override
    public String query(String processor, String request)
            throws LifeCycleException, EntityNotFoundException, Exception {
        APQLog.debug("Submit query from processor <%s> to processor <%s>, request <%s>", getProcessorName(), processor, request);
        // Goes through the container's query, which throws EntityNotFoundException for an unknown
        // processor and IllegalStateException after the container has shut down.
        return frame.getContainer().query(processor, request);
    }

    /**
     * Looks the service up by its class name and throws EntityNotFoundException when no reference
     * is registered.
     */
    @Override
    public synchronized <T> T getOSGIService(Class<T> serviceClass) throws EntityNotFoundException {
        ServiceReference ref = context.getServiceReference(serviceClass
                .getName());
        if (ref == null)
            throw new EntityNotFoundException("Service doesn't exist");
        @SuppressWarnings("unchecked")
        T s = (T) context.getService(ref);
        // Recorded on every call, even for a reference already held, so each successful lookup is
        // matched by one ungetService.
        usedServices.add(ref);
        return s;
    }

    /**
     * Services got through getOSGIService, each released by ungetOSGIServices when the processor
     * stops.
     */
    private final List<ServiceReference> usedServices = new ArrayList<ServiceReference>();

    /**
     * Releases every recorded reference and then empties the list, so a second call does nothing.
     */
    protected synchronized void ungetOSGIServices() {
        for (ServiceReference ref : usedServices)
            context.ungetService(ref);
        usedServices.clear();
    }

    /**
     * Only stores the reference; the processor reaches it later through getConfigStore.
     */
    protected void setConfigStore(ProcessorConfigStore configStore) throws StorageException {
        this.configStore = configStore;
    }

    @Override
    public ProcessorConfigStore getConfigStore() {
        return configStore;
    }
}
