/*
 * Wraps one processor instance in a stored entity and runs its lifecycle. A new frame resolves its
 * signature to a processor through the container and reads the querable, output-only, thread-safe
 * and no-output flags. It stores the signature and the routing rule as properties. fromStorage
 * rebuilds a frame from those properties and starts it again if the stored "started" flag is set.
 * startup validates the configuration, builds the context, starts the processor and, unless it is
 * output-only, creates its queue and a ProcessorThread; shutdown undoes these steps. The frame
 * shares messageGate and its lazily created StatsCollector with that thread, and isActive decides
 * which lifecycle calls are allowed.
 */
package eu.belbetra.proj.processorcontainer.impl;

import eu.belbetra.libs.commons.exception.EntityNotFoundException;
import eu.belbetra.libs.commons.exception.NotProperlyConfiguredException;
import eu.belbetra.libs.commons.util.misc.GeneralUtils;
import eu.belbetra.libs.commons.util.threads.ThreadGate;
import eu.belbetra.proj.foundation.service.APQLog;
import eu.belbetra.proj.processorcontainer.service.ConfigDef;
import eu.belbetra.proj.processorcontainer.service.LifeCycleException;
import eu.belbetra.proj.processorcontainer.service.Processor;
import eu.belbetra.proj.processorcontainer.service.ProcessorConfigStore;
import eu.belbetra.proj.routing.service.Router;
import eu.belbetra.proj.routing.service.RoutingContext;
import eu.belbetra.proj.scripting.service.APQScriptingContext;
import eu.belbetra.proj.scripting.service.ScriptCompilationException;
import eu.belbetra.proj.storage.service.DetailType;
import eu.belbetra.proj.storage.service.Entity;
import eu.belbetra.proj.storage.service.EntityStore;
import eu.belbetra.proj.storage.service.exceptions.EntityAlreadyPresentException;
import eu.belbetra.proj.storage.service.exceptions.StorageException;
import eu.belbetra.proj.transport.service.QueueConfigException;
import eu.belbetra.proj.transport.service.Transport;

import gnu.trove.map.TMap;

/**
 * Definition of a Processor. It holds the meta information of a Processor, among which its name and signature,
 * its lifecycle handling, its configuration and its routing rule. It is linked to the ProcessorThread
 * and contains all elements needed to start a new processor.<br/>
 * 
 * The frame is the entity that is saved to and restored from storage.
 */
public class ProcessorFrame extends Entity
{
	private Processor processor;
	private String signature;
	private StatsCollector statsCollector;
	private ProcessorContextImpl processorContext;
	private ProcessorContainerImpl container;
	private ProcessorThread processorThread;
	
	/**
	 * Handed to ProcessorThread, which awaits it before every receive; shutdown opens it so the
	 * thread is not left blocked there.
	 */
	private final ThreadGate messageGate;
	
	/**
	 * Lifecycle guard: startup requires it false, while shutdown, reload and doQuery require it
	 * true.
	 */
	private boolean isActive;
	private boolean isOutputOnly;
	private int queueSize;
	private boolean isQuerable;
	
	private final RoutingContext routingContext;
	private Router router;
	private final APQScriptingContext scriptingContext;
	
	private static final String PROP_KEY_STARTED = "started";
	private static final String PROP_KEY_SIGNATURE = "signature";
	private static final String PROP_KEY_ROUTING_RULE = "routing.rule";
	
	public ProcessorFrame(
			String processorName, 
			String signature, 
			ProcessorContainerImpl container, 
			EntityStore storageLayer, 
			RoutingContext routingContext, 
			APQScriptingContext scriptingContext)
	
		throws NotProperlyConfiguredException
	{
		super(processorName, ProcessorContainerImpl.STORAGE_TYPE, storageLayer, true, true);
		
		try
		{
			// Any failure here removes the entity just registered under processorName, so a failed
			// construction does not leave it in the store. Checked exceptions other than
			// NotProperlyConfiguredException are logged and rethrown wrapped in a
			// RuntimeException.
			init(signature, container);
		}
		catch(Exception e)
		{
			getEntityStore().removeEntity(processorName);
			if(e instanceof RuntimeException)
				throw (RuntimeException) e;
			else if (e instanceof NotProperlyConfiguredException)
				throw (NotProperlyConfiguredException) e;
			else
			{
				APQLog.error(e);
				throw new RuntimeException(e);
			}
		}
		
		putDetail(DetailType.PROPERTY, PROP_KEY_SIGNATURE, signature);
		// init always leaves router non-null, and on a new frame it is RoutingContext.EMPTY_RULE,
		// so the stored rule starts out as the empty rule.
		putDetail(DetailType.PROPERTY, PROP_KEY_ROUTING_RULE, this.router.getXml());
		
		// Persists started=false, so a newly created frame is restored as stopped until
		// startup(true) runs.
		setActive(false, true);
		messageGate = new ThreadGate();
		
		this.routingContext = routingContext;
		this.scriptingContext = scriptingContext;
	}
	
	/**
	 * Constructor used only for restore
	 */
	private ProcessorFrame(
			String processorName, 
			EntityStore storageLayer, 
			RoutingContext routingContext, 
			APQScriptingContext scriptingContext)
	
		throws EntityAlreadyPresentException, NotProperlyConfiguredException
	{
		// Does not call init; fromStorage must call it before the frame is usable.
		super(processorName, ProcessorContainerImpl.STORAGE_TYPE, storageLayer, true, false);
		
		messageGate = new ThreadGate();
		
		this.routingContext = routingContext;
		this.scriptingContext = scriptingContext;
	}
	
	/**
	 * Resolves the processor instance, the default queue size and the signature's flags. A
	 * processor not declared thread-safe is wrapped in SyncProcWrapper. A no-output signature gets
	 * the fixed empty rule; otherwise an existing router is kept, and a missing one becomes the
	 * empty rule.
	 */
	private void init(String signature, ProcessorContainerImpl container) 
	throws NotProperlyConfiguredException, EntityNotFoundException, SignatureNotFoundException, StorageException
	{
		this.container = container;
		this.signature = signature;
		processor = container.getProcRepository().getInstance(signature);
		queueSize = container.getDefaultQueueSize();
		
		boolean isProcessorThreadSafe;
		
		try 
		{
			isQuerable = container.isQuerable(signature);
			isOutputOnly = container.isOutputOnly(signature);
			isProcessorThreadSafe = container.isThreadSafe(signature);
		}
		catch (EntityNotFoundException e)
		{
			// Missing flag lookups surface as a configuration error rather than a lookup error.
			throw new NotProperlyConfiguredException(e);
		}
		if(!isProcessorThreadSafe)
			processor = new SyncProcWrapper(processor);
		
		if(container.isNoOutput(signature))
		{
			APQLog.debug("Set fixed routing rule <%s> to processor <%s>", RoutingContext.EMPTY_RULE.getXml(), getName());
			router = RoutingContext.EMPTY_RULE;
		}
		else
		{
			if(router == null)
				router = RoutingContext.EMPTY_RULE;
		}
	}
	
	/**
	 * Rebuilds a frame from the orphaned stored entity named name, reading its signature, routing
	 * rule and started flag. Throws EntityNotFoundException if no such entity exists.
	 */
	public static ProcessorFrame fromStorage(String name, ProcessorContainerImpl container, EntityStore persistence, RoutingContext routingContext, APQScriptingContext scriptingContext)
	throws Exception
	{
		Entity ent = persistence.getOrphanedEntity(name);
		if(ent == null)
			throw new EntityNotFoundException(name);
		String procName = ent.getName();
		String signature = ent.getDetail(DetailType.PROPERTY, PROP_KEY_SIGNATURE);
		String routingrule = ent.getDetail(DetailType.PROPERTY, PROP_KEY_ROUTING_RULE);
		boolean started = GeneralUtils.s2b(ent.getDetail(DetailType.PROPERTY, PROP_KEY_STARTED));
		ProcessorFrame frame = new ProcessorFrame(procName, persistence, routingContext, scriptingContext);
		try
		{
			frame.init(signature, container);
		}
		catch(final SignatureNotFoundException e)
		{
			// An unknown signature is logged and the stored entity is removed; execution then
			// continues with the steps below.
			APQLog.error("Cannot restore processor \""+procName+"\": unknown type (\""+signature+"\")");
			persistence.removeEntity(procName);
		}
		if(!frame.getContainer().isNoOutput(signature)) {
			// persist=false because the rule was just read from storage; no-output signatures keep
			// the fixed empty rule set by init.
			frame.setRoutingRule(routingrule, false);
		}
		if(started)
			try 
			{
				// Started with persist=false since the stored flag already says true. On failure,
				// the flag on the stored entity is set back to false.
				frame.startup(false);
			} 
			catch (Exception e)
			{
				APQLog.error("Processor " + procName + " can't be started.", e);
				ent.putDetail(DetailType.PROPERTY, PROP_KEY_STARTED, GeneralUtils.b2s(false));
			} 
		
		return frame;
	}
	
	/**
	 * Order matters: the router check, config validation, context creation, processor.startup,
	 * stats onStart, then the queue and thread. The frame becomes active only after all of these
	 * succeed. An already active frame gets a LifeCycleException.
	 */
	public void startup(boolean persist)
	throws LifeCycleException, QueueConfigException, NotProperlyConfiguredException, Exception
	{
		if(!isActive)
		{
			if(getRouter() == null)
				throw new NotProperlyConfiguredException("Processor doesn't have a routing rule");
			
			final ConfigStoreImpl configStore = new ConfigStoreImpl(scriptingContext, getDetails(DetailType.CONFIG));
			checkNewConfig(configStore);
			
			processorContext = new ProcessorContextImpl(this, container.getBundleContext(), scriptingContext);
			processorContext.setConfigStore(configStore);
			processor.startup(processorContext);
			getStatsCollector().onStart();
			if(!isOutputOnly)
			{
				final Transport tx = container.getTransport();
				try
				{
					tx.createQueue(getProcessorName(), queueSize);
					// The ProcessorThread constructor starts the thread itself, so the queue must
					// exist before this line.
					processorThread = new ProcessorThread(processor, this);
				}
				catch(Throwable e)
				{
					// The processor is shut down and the queue removed again, so the frame stays
					// inactive with nothing started and a retry begins afresh.
					processor.shutdown();
					processorContext.ungetOSGIServices();
					tx.removeQueue(getProcessorName());
					throw e;
				}
			}
			setActive(true, persist);
		}
		else
			throw new LifeCycleException("Processor is not in INSTALLED state");
	}
	
	/**
	 * Two passes over the configuration. First, each mandatory definition must appear in the
	 * store, either exactly or as a similar key found by GeneralUtils.getMostSimilarConfig.
	 * Second, each stored key must match a definition exactly or by similarity. A scripted
	 * (dynamic) value is rejected where its definition cannot be dynamic. The processor's own
	 * checkConfigurations runs last.
	 */
	private void checkNewConfig(final ProcessorConfigStore cfgStore)
	throws NotProperlyConfiguredException
	{
		final TMap<String, ConfigDef> defs;
		try
		{
			defs = container.getConfigDefs(signature);
		}
		catch(final EntityNotFoundException e)
		{
			throw new NotProperlyConfiguredException("Signature " + signature + " not found");
		}
		
		for(final String cfgKey: defs.keySet()) 
		{
			final ConfigDef def = defs.get(cfgKey);
			if(def.isMandatory()) {
				if(!cfgStore.isThereConfig(cfgKey)) {
					if (GeneralUtils.getMostSimilarConfig(cfgKey, cfgStore.getCfgKeys()) == null) {
						throw new NotProperlyConfiguredException("Mandatory configuration "+cfgKey+" not specified.");
					}
				}
			}
		}
		for (final String actualKey : cfgStore.getCfgKeys()) {
			String defsKey;
			if (defs.containsKey(actualKey)) {
				defsKey = actualKey;
			} else {
				defsKey = GeneralUtils.getMostSimilarConfig(actualKey, defs.keySet());
			}
			if (defsKey == null) {
				throw new NotProperlyConfiguredException("Configuration "+actualKey+" not recognized.");
			}
			final ConfigDef def = defs.get(defsKey);
			try {
				if(cfgStore.isConfigDynamic(actualKey) && !def.canBeDynamic()) {
					throw new NotProperlyConfiguredException("Configuration "+actualKey+" cannot be a script.");
				}
			} catch (EntityNotFoundException e) {
				throw new NotProperlyConfiguredException("Configuration "+actualKey+" not found.");
			}
		}
		
		processor.checkConfigurations(cfgStore);
	}
	
	/**
	 * Terminates the thread first so no further messages reach the processor. It then shuts the
	 * processor down and releases the context's services. The finally block reopens the gate,
	 * marks the frame inactive and removes the queue even if processor shutdown throws.
	 */
	public void shutdown(boolean persist)
	throws LifeCycleException, QueueConfigException, Exception
	{
		APQLog.debug("Processor shutdown for <%s>: attempt", getProcessorName());
		
		if(isActive)
		{
			if(!isOutputOnly)
			{
				processorThread.terminate(true);
				processorThread = null;
			}
			try
			{
				processor.shutdown();
				statsCollector.onStop();
				processorContext.ungetOSGIServices();
				processorContext = null;
			}
			finally
			{
				messageGate.open();
				setActive(false, persist);
				if(!isOutputOnly)
					container.getTransport().removeQueue(getProcessorName());
				APQLog.debug("Processor shutdown ok");
			}
		}
		else
			throw new LifeCycleException("Processor is not in active state");
	}

	/**
	 * Revalidates the current stored CONFIG details and swaps them into the live context before
	 * processor.reload. The queue and thread are left as they are.
	 */
	public void reload()
	throws NotProperlyConfiguredException, LifeCycleException, Exception
	{
		APQLog.debug("Reload processor <%s> .. try", getProcessorName());
		
		if(isActive) {
			final ConfigStoreImpl configStore = new ConfigStoreImpl(scriptingContext, getDetails(DetailType.CONFIG));
			checkNewConfig(configStore);
			processorContext.setConfigStore(configStore);
			processor.reload();
		}
		else
		{
			APQLog.error("Try to activate: processor <%s> is not in active state", getProcessorName());
			throw new LifeCycleException("Processor is not in active state");
		}
	}
	
	public ProcessorContextImpl getContext()
	{
		return processorContext;
	}
	
	public ProcessorContainerImpl getContainer()
	{
		return container;
	}
	
	protected Processor getProcessor()
	{
		return processor;
	}
	
	protected String getProcessorName()
	{
		return getName();
	}
	
	protected ThreadGate getMessageGate()
	{
		return messageGate;
	}
	
	/**
	 * With persist true, writes the "started" property that fromStorage reads to decide on a
	 * restart.
	 */
	private void setActive(boolean isActive, boolean persist)
	{
		this.isActive = isActive;
		if (persist) {
			putDetail(DetailType.PROPERTY, PROP_KEY_STARTED, GeneralUtils.b2s(isActive));
		}
	}
	
	public boolean isActive()
	{
		return isActive;
	}
	
	public String getProcessorClass()
	{
		return processor.getClass().getName();
	}
	
	/**
	 * Unlike setRoutingRule, this does no no-output check and always persists the rule.
	 */
	public void setRouter(final Router router) 
	{
		this.router = router;
		putDetail(DetailType.PROPERTY, PROP_KEY_ROUTING_RULE, this.router.getXml());
	}
	
	/**
	 * Compiles ruleXML through routingContext and replaces router only after a successful compile,
	 * so a bad rule leaves the old one in place. Throws UnsupportedOperationException for
	 * no-output signatures and NotProperlyConfiguredException for a null rule.
	 */
	public void setRoutingRule(String ruleXML, final boolean persist)
	throws NotProperlyConfiguredException, EntityNotFoundException 
	{
		if(container.isNoOutput(signature))
			throw new UnsupportedOperationException("You can't set a routing rule for processor "+ getName());
		if(ruleXML != null)
		{
			Router router;
			try 
			{
				router = routingContext.compile(ruleXML);
			} catch (final ScriptCompilationException e) {
				throw new NotProperlyConfiguredException("Error in compiling routing rule", e);
			}
			this.router = router;
			if (persist) {
				putDetail(DetailType.PROPERTY, PROP_KEY_ROUTING_RULE, this.router.getXml());
			}
		}
		else
			throw new NotProperlyConfiguredException("Routing rule must not be null");
	}
	
	public Router getRouter()
	{
		return router;
	}
	
	public String getRoutingRule()
	{
		if(router == null)
			return null;
		else
			return router.getXml();
	}
	
	/**
	 * The querable check comes before the active check. afterQuery runs in finally, so failed
	 * queries are still counted and timed.
	 */
	public String doQuery(final String request)
	throws LifeCycleException, UnsupportedOperationException, Exception
	{
		if(!isQuerable)
		{
			APQLog.error("Processor <%s> is not querable", getProcessorName());
			throw new UnsupportedOperationException("Processor is not querable");
		}
		if(!isActive)
		{
			APQLog.debug("Try to doQuery: processor <%s> is not in active state", getProcessorName());
			throw new LifeCycleException("Processor is not active");
		}
		statsCollector.beforeQuery();
		try
		{
			return getProcessor().onQuery(request);
		}
		finally
		{
			statsCollector.afterQuery();
		}
	}
	
	public String getProcessorSignature()
	{
		return signature;
	}
	
	/**
	 * Created lazily on first use. startup calls it before isActive can become true, so shutdown
	 * and doQuery, which require an active frame, find the field already set.
	 */
	protected StatsCollector getStatsCollector()
	{
		if(statsCollector == null)
			statsCollector = new StatsCollector(container.getTransport(), getName());
		return statsCollector;
	}
}
