/*
 * Manages a set of named processors, each held as a ProcessorFrame in procFramesMap under its
 * processor name. installProcessor adds a frame for a signature that the ProcRepository offers,
 * and restoreState rebuilds frames from the stored entities of the "Processor" type. Calls for
 * config, attributes, routing rules, lifecycle, queries and statistics first pass
 * checkProcessorExists and then delegate to the named frame. That check throws
 * IllegalStateException once shutdown has set isActive to false, so after shutdown the container
 * refuses every call that looks up a processor. Signature metadata comes from the repository, and
 * help text is read from HTML files under a docs directory.
 */
package eu.belbetra.proj.processorcontainer.impl;

import eu.belbetra.libs.commons.exception.AlreadyInstalledException;
import eu.belbetra.libs.commons.exception.EntityNotFoundException;
import eu.belbetra.libs.commons.exception.NotProperlyConfiguredException;
import eu.belbetra.libs.commons.util.misc.FileUtils;
import eu.belbetra.proj.foundation.service.APQLog;
import eu.belbetra.proj.processorcontainer.service.ConfigDef;
import eu.belbetra.proj.processorcontainer.service.LifeCycleException;
import eu.belbetra.proj.processorcontainer.service.ProcessorContainer;
import eu.belbetra.proj.processorcontainer.service.ProcessorHelp;
import eu.belbetra.proj.processorcontainer.service.QueryPoint;
import eu.belbetra.proj.processorcontainer.service.Statistics;
import eu.belbetra.proj.routing.service.RoutingContext;
import eu.belbetra.proj.scripting.service.APQScriptingContext;
import eu.belbetra.proj.storage.service.DetailType;
import eu.belbetra.proj.storage.service.EntityStore;
import eu.belbetra.proj.transport.service.Transport;

import gnu.trove.map.TMap;
import gnu.trove.map.hash.THashMap;
import gnu.trove.procedure.TObjectProcedure;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.osgi.framework.BundleContext;

/**
 * Implements QueryPoint as well, so a frame given this container can send queries to other
 * installed processors through query.
 */
public class ProcessorContainerImpl implements ProcessorContainer, QueryPoint {

    /**
     * Entity type passed to the persistence layer by restoreState and resetState, and returned by
     * getStorageType.
     */
    protected static final String STORAGE_TYPE = "Processor";

    private final EntityStore persistenceLayer;
    private final ProcRepository procRepository;
    private final Transport transport;

    /**
     * Keyed by processor name; most methods that read or change it are synchronized on the
     * container.
     */
    private final TMap<String, ProcessorFrame> procFramesMap;
    /**
     * Set to false only by shutdown and never set back, so a container cannot be reactivated.
     */
    private boolean isActive = true;
    private final BundleContext context;

    private final int queueSize;

    // To be passed to ProcessorFrame for processor activation:
    private final RoutingContext routingContext;
    private final APQScriptingContext scriptingContext;

    /**
     * 
     * @param procRepository The processor repository (processor definition holder)
     * @param persistenceLayer A persistence layer to store the container state
     * @param transportService Transport to be used by routings
     */
    public ProcessorContainerImpl(ProcRepository procRepository, EntityStore persistenceLayer,
            Transport transportService, BundleContext OSGIContext, RoutingContext routingContext,
            APQScriptingContext scriptingContext, int queueSize) {
        this.persistenceLayer = persistenceLayer;
        this.procRepository = procRepository;
        this.routingContext = routingContext;
        this.scriptingContext = scriptingContext;
        transport = transportService;
        this.context = OSGIContext;
        this.queueSize = queueSize;

        procFramesMap = new THashMap<String, ProcessorFrame>();
    }

    /**
     * Builds a frame for each stored processor name and puts it in the map, replacing any frame
     * already there under that name. A frame that is not properly configured is logged and
     * skipped, a missing entity is skipped without logging, and any other failure is logged with
     * its stack trace; in every case the loop goes on with the next name.
     */
    public synchronized void restoreState() {
        List<String> procList = persistenceLayer
                .getOrphanedEntities(STORAGE_TYPE);

        for (String procName : procList) {
            try {
                ProcessorFrame frame = ProcessorFrame.fromStorage(procName,
                        this, persistenceLayer, routingContext, scriptingContext);
                procFramesMap.put(procName, frame);
            } catch (NotProperlyConfiguredException e) {
                APQLog.error(e);
            } catch (EntityNotFoundException e) {
            } catch (Exception e) {
                APQLog.error(e);
                e.printStackTrace();
            }
        }
    }

    private ProcessorFrame getProcFrame(String processorName) {
        return procFramesMap.get(processorName);
    }

    @Override
    public List<String> getAvailableProcessors() {
        return procRepository.getAvailableSignatures();
    }

    @Override
    public synchronized List<String> getInstalledProcessors() {
        // Copies the names before sorting, so the caller gets an alphabetical snapshot that later
        // installs or removals do not change.
        List<String> ret = new ArrayList<String>(procFramesMap.keySet());
        Collections.sort(ret);
        return ret;
    }

    @Override
    public synchronized void installProcessor(String classSignature,
            String processorName) throws ClassNotFoundException,
            AlreadyInstalledException, NotProperlyConfiguredException {
        // The name check runs first: a duplicate name fails with AlreadyInstalledException even
        // when the signature is unavailable, and after shutdown it fails with
        // IllegalStateException.
        checkProcessorNotExists(processorName);
        if (!procRepository.isSignatureAvailable(classSignature)) {
            throw new ClassNotFoundException("Unavailable processor "
                    + classSignature);
        }

        // The frame receives this container, which it can use to reach the transport, repository,
        // bundle context and default queue size through the protected getters.
        ProcessorFrame frame = new ProcessorFrame(processorName,
                classSignature, this, persistenceLayer, routingContext,
                scriptingContext);
        procFramesMap.put(processorName, frame);
    }

    @Override
    public synchronized Map<String, String> getConfigs(String processorName)
            throws EntityNotFoundException {
        checkProcessorExists(processorName);
        return getProcFrame(processorName).getDetails(DetailType.CONFIG);
    }

    @Override
    public synchronized void addConfig(String processorName, String key,
            String value) throws EntityNotFoundException {
        checkProcessorExists(processorName);
        getProcFrame(processorName).putDetail(DetailType.CONFIG, key, value);
    }

    @Override
    public synchronized void removeConfig(String processorName, String key)
            throws EntityNotFoundException {
        checkProcessorExists(processorName);
        getProcFrame(processorName).removeDetail(DetailType.CONFIG, key);
    }

    @Override
    public void setRoutingRule(String processorName, String ruleXML)
            throws EntityNotFoundException, NotProperlyConfiguredException,
            UnsupportedOperationException {
        checkProcessorExists(processorName);
        // Unlike the config methods, this is not synchronized on the container.
        getProcFrame(processorName).setRoutingRule(ruleXML, true);
    }

    @Override
    public String getRoutingRule(String processorName)
            throws EntityNotFoundException {
        checkProcessorExists(processorName);
        return getProcFrame(processorName).getRoutingRule();
    }

    @Override
    public synchronized void startProcessor(String processorName)
            throws Exception {
        checkProcessorExists(processorName);
        try {
            // A failure is logged here and then rethrown unchanged to the caller.
            getProcFrame(processorName).startup(true);
        } catch (Exception e) {
            APQLog.error(e);
            throw e;
        }
    }

    @Override
    public synchronized void stopProcessor(String processorName)
            throws Exception {
        // The public stop passes save as true; shutdown, resetState and removeProcessor use the
        // private overload with save as false.
        stopProcessor(processorName, true);
    }

    private void stopProcessor(String processorName, boolean save)
            throws Exception {
        checkProcessorExists(processorName);
        try {
            // A LifeCycleException from the frame is swallowed, while EntityNotFoundException from
            // the check and any other exception still reach the caller.
            getProcFrame(processorName).shutdown(save);
        } catch (LifeCycleException e) {
        }
    }

    @Override
    public void reloadProcessorConfiguration(String processorName)
            throws EntityNotFoundException, NotProperlyConfiguredException,
            LifeCycleException, Exception {
        checkProcessorExists(processorName);
        procFramesMap.get(processorName).reload();
    }

    @Override
    public synchronized boolean isProcessorStarted(String processorName)
            throws EntityNotFoundException {
        checkProcessorExists(processorName);
        return getProcFrame(processorName).isActive();
    }

    /**
     * Calling this a second time throws IllegalStateException from the check. The frames stay in
     * the map after the container is marked inactive.
     */
    public synchronized void shutdown() {
        checkContainerNotShutdown();
        for (String processorName : procFramesMap.keySet()) {
            try {
                // Each stop is wrapped on its own, so one failing processor is logged and the rest
                // are still stopped.
                stopProcessor(processorName, false);
            } catch (Exception e) {
                APQLog.error(e);
            }
        }
        isActive = false;
    }

    @Override
    public synchronized void resetState() {
        checkContainerNotShutdown();
        // Iterates a snapshot of the names, because the map is cleared once all of them have been
        // stopped.
        List<String> toRemove = new ArrayList<String>(procFramesMap.keySet());
        for (String processorName : toRemove) {
            try {
                stopProcessor(processorName, false);
            } catch (Exception e) {
                APQLog.error("Reset: stopping processor <%s>: %s",
                        processorName, e.getMessage());
            }
        }
        procFramesMap.clear();
        // Drops every stored entity of the Processor type, after the in-memory frames have been
        // discarded.
        persistenceLayer.reset(STORAGE_TYPE);
    }

    @Override
    public synchronized void removeProcessor(String processorName)
            throws EntityNotFoundException {
        checkProcessorExists(processorName);
        try {
            // A failure to stop is only logged, so the frame is still removed from the map and
            // from storage.
            stopProcessor(processorName, false);
        } catch (Exception e) {
            APQLog.error("Reset: stopping processor <%s>: %s",
                    processorName, e.getMessage());
        }
        // Removed from memory first, then from the persistence layer by its processor name.
        procFramesMap.remove(processorName);
        persistenceLayer.removeEntity(processorName);
    }

    protected Transport getTransport() {
        return transport;
    }

    @Override
    public String query(String processorName, String request)
            throws LifeCycleException, EntityNotFoundException, Exception {
        checkProcessorExists(processorName);
        return procFramesMap.get(processorName).doQuery(request);
    }

    /**
     * The shutdown test comes first, so after shutdown callers get IllegalStateException even for
     * unknown names.
     */
    private void checkProcessorExists(String processorName)
            throws EntityNotFoundException, IllegalStateException {
        checkContainerNotShutdown();
        if (!procFramesMap.containsKey(processorName))
            throw new EntityNotFoundException(processorName);
    }

    /**
     * Inverts checkProcessorExists: the EntityNotFoundException it throws means the name is free,
     * and returning normally means a frame already exists.
     */
    private void checkProcessorNotExists(String processorName)
            throws AlreadyInstalledException, IllegalStateException {
        try {
            checkProcessorExists(processorName);
        } catch (EntityNotFoundException enfe) {
            // Ok: it does not exist.
            return;
        }
        throw new AlreadyInstalledException(processorName);
    }

    private void checkContainerNotShutdown() throws IllegalStateException {
        if (!isActive)
            throw new IllegalStateException("Container state is "
                    + (isActive ? "" : "not") + " active");
    }

    @Override
    public String getProcessorSignature(String processorName)
            throws EntityNotFoundException {
        checkProcessorExists(processorName);
        return getProcFrame(processorName).getProcessorSignature();
    }

    @Override
    public boolean isNoOutput(String signature) throws EntityNotFoundException {
        return procRepository.isNoOutput(signature);
    }

    @Override
    public boolean isOutputOnly(String signature)
            throws EntityNotFoundException {
        return procRepository.isOutputOnly(signature);
    }

    @Override
    public boolean isThreadSafe(String signature)
            throws EntityNotFoundException {
        return procRepository.isThreadSafe(signature);
    }

    @Override
    public boolean isQuerable(String signature) throws EntityNotFoundException {
        return procRepository.isQuerable(signature);
    }

    @Override
    public TMap<String, ConfigDef> getConfigDefs(String signature)
            throws EntityNotFoundException {
        return procRepository.getConfigDefs(signature);
    }

    @Override
    public synchronized void addAttribute(String processorName, String key, String value)
            throws IllegalStateException, EntityNotFoundException {
        checkProcessorExists(processorName);
        getProcFrame(processorName).putDetail(DetailType.ATTRIBUTE, key, value);
    }

    @Override
    public synchronized String getAttribute(String processorName, String key)
            throws IllegalStateException, EntityNotFoundException {
        checkProcessorExists(processorName);
        return getProcFrame(processorName).getDetail(DetailType.ATTRIBUTE, key);
    }

    @Override
    public synchronized void removeAttribute(String processorName, String key)
            throws IllegalStateException, EntityNotFoundException {
        checkProcessorExists(processorName);
        getProcFrame(processorName)
                .removeDetail(DetailType.ATTRIBUTE, key);
    }

    @Override
    public synchronized String[] getAttributesKeys(String processorName)
            throws IllegalStateException, EntityNotFoundException {

        checkProcessorExists(processorName);
        Set<String> keys = getProcFrame(processorName).getDetails(
                DetailType.ATTRIBUTE).keySet();

        // Copies the key set into an array of exactly its size; element order is whatever the
        // set's iterator gives.
        String[] ret = new String[keys.size()];
        Iterator<String> iter = keys.iterator();
        for (int i = 0; i < ret.length; i++) {
            ret[i] = iter.next();
        }
        return ret;
    }

    protected ProcRepository getProcRepository() {
        return this.procRepository;
    }

    protected BundleContext getBundleContext() {
        return this.context;
    }

    protected int getDefaultQueueSize() {
        return this.queueSize;
    }

    @Override
    public Statistics getStatistics(String processorName)
            throws EntityNotFoundException {
        checkProcessorExists(processorName);
        return procFramesMap.get(processorName).getStatsCollector().getStats();
    }

    @Override
    public void resetStatistics(String processorName)
            throws EntityNotFoundException {
        checkProcessorExists(processorName);
        procFramesMap.get(processorName).getStatsCollector().reset();
    }

    @Override
    public void resetAllStatistics() {
        // Resets the collector of each frame without a shutdown check and without the container
        // lock; returning true makes forEachValue continue through all values.
        procFramesMap.forEachValue(new TObjectProcedure<ProcessorFrame>() {

            @Override
            public boolean execute(ProcessorFrame pf) {
                pf.getStatsCollector().reset();
                return true;
            }
        });
    }

    public String getStorageType() {
        return STORAGE_TYPE;
    }

    /**
     * The following files are used:
     *<p> ${docs_location}/ProcessorHelp/${signature}/help.html
     *<p> ${docs_location}/ProcessorHelp/${signature}/queryhelp.html
     *<p> ${docs_location}/ProcessorHelp/${signature}/cfg-*.html
     *
     *<p> ${docs_location}/ systemproperty holds the location of the docs (html) file. If not specified, defaults to 'docs' dir.

     */
    @Override
    public ProcessorHelp getProcessorHelp(String signature) {
        // With no docs_location property and a signature such as Foo, this resolves to
        // docs/ProcessorHelp/Foo.
        final File helpDir = new File(System.getProperty("docs_location", "docs") + "/ProcessorHelp/" + signature);
        // A missing directory returns null instead of a help object with empty parts.
        if(! helpDir.exists()) {
            APQLog.error("In loading help for processor %s: directory not found", signature, helpDir);
            return null;
        }
 
        // Each help file is optional: an IOException leaves its text null and the method
        // continues.
        String          help = null;        
        try {
        	help = FileUtils.loadFileContentsAsUTF8String(new File(helpDir, "help.html"));
		} catch (IOException e) {
            // OK!
		}
        
        String          qhelp = null;
        try {
        	qhelp = FileUtils.loadFileContentsAsUTF8String(new File(helpDir, "queryhelp.html"));
		} catch (IOException e) {
            // OK!
		}
        
        // Stays null unless at least one cfg-*.html file exists in the directory.
        TMap<String, String> cfg = null;
        
        for(File cfgFile: helpDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith("cfg-") && name.endsWith(".html");
			}
		})) {
               if(cfg == null)
                   cfg = new THashMap<String, String>();
               
               // For example, cfg-port.html has 13 characters, so substring(4, 8) gives the key
               // port.
               final String    cfgKey = cfgFile.getName().substring(4, cfgFile.getName().length() - 5);  // 4 is len("cfg-"); 5 is len(".html")              
               try {
   					// A cfg file that cannot be read is left out of the map, while the other keys
   					// are kept.
   					cfg.put(cfgKey, FileUtils.loadFileContentsAsUTF8String(cfgFile));
   				} catch (IOException e) {
   		            // OK!
   				}
           }  
        
        // Any of the three parts may be null here.
        return new ProcessorHelpImpl(help, qhelp, cfg);
    }
}
