/*
 * Declares the management API for processors: listing available and installed ones, installing one
 * from a signature under a name, editing its configs and routing rule, then starting, stopping,
 * reloading, querying and removing it. Each method taking a processor name, except
 * installProcessor, declares EntityNotFoundException; the methods taking a signature describe a
 * processor type instead. Attributes and statistics are looked up per processor name.
 */
package eu.belbetra.proj.processorcontainer.service;

import eu.belbetra.libs.commons.basics.ConfigurableContainer;
import eu.belbetra.libs.commons.exception.AlreadyInstalledException;
import eu.belbetra.libs.commons.exception.EntityNotFoundException;
import eu.belbetra.libs.commons.exception.NotProperlyConfiguredException;

import gnu.trove.map.TMap;

import java.util.List;
import java.util.Map;

public interface ProcessorContainer extends ConfigurableContainer {

	List<String> getAvailableProcessors();

	List<String> getInstalledProcessors();

	/**
	 * Callers must handle all three checked exceptions; this is the only method taking a processor
	 * name that does not declare EntityNotFoundException.
	 */
	void installProcessor(String signature, String processorName) throws ClassNotFoundException, AlreadyInstalledException,
			NotProperlyConfiguredException;

	void addConfig(String processorName, String key, String value) throws EntityNotFoundException;

	/**
	 * @return
	 *         a map where keys are the config keys and values are the "Default Config Script"
	 */
	Map<String, String> getConfigs(String processorName) throws EntityNotFoundException;

	void removeConfig(String processorName, String key) throws EntityNotFoundException;

	/**
	 * UnsupportedOperationException is unchecked; naming it here documents it without forcing
	 * callers to catch it.
	 */
	void setRoutingRule(String processorName, String rule) throws EntityNotFoundException, NotProperlyConfiguredException, UnsupportedOperationException;

	String getRoutingRule(String processorName) throws EntityNotFoundException;

	/**
	 * Because plain Exception is declared, callers must catch it in general; the narrower types
	 * only document specific failures.
	 */
	void startProcessor(String processorName) throws NotProperlyConfiguredException, EntityNotFoundException, LifeCycleException, Exception;

	void stopProcessor(String processorName) throws EntityNotFoundException, Exception;

	void removeProcessor(String processorName) throws EntityNotFoundException;

	void reloadProcessorConfiguration(String processorName) throws EntityNotFoundException, NotProperlyConfiguredException, LifeCycleException, Exception;

	boolean isProcessorStarted(String processorName) throws EntityNotFoundException;

	void resetState();

	String query(String processorName, String request) throws LifeCycleException, EntityNotFoundException, Exception;

	/**
	 * Given an installed processor name, returns a String of the kind the signature-taking methods
	 * below accept.
	 */
	String getProcessorSignature(String processorName) throws EntityNotFoundException;

	boolean isNoOutput(String signature) throws EntityNotFoundException;

	/**
	 * Checks {@link eu.belbetra.proj.processorcontainer.service.procattributes.NoInputMessages} annotation to define
	 * whether the processor admits or not incoming messages.
	 */
	boolean isOutputOnly(String signature) throws EntityNotFoundException;

	boolean isThreadSafe(String signature) throws EntityNotFoundException;

	boolean isQuerable(String signature) throws EntityNotFoundException;

	TMap<String, ConfigDef> getConfigDefs(String signature) throws EntityNotFoundException;

	/**
	 * Unlike the other signature-taking methods, declares no checked exception.
	 */
	ProcessorHelp getProcessorHelp(String signature);

	/**
	 Just a simple key-value based store for attributes. This may be used to add some data
	 to a processor without necessarily storing it.

	 Note that there is no specific management of this map.
	 */
	void addAttribute(String processorName, String key, String value) throws IllegalStateException, EntityNotFoundException;

	/**
	 * IllegalStateException is unchecked, so callers are not forced to handle it.
	 */
	String getAttribute(String processorName, String key) throws IllegalStateException, EntityNotFoundException;

	public void removeAttribute(String processorName, String key) throws IllegalStateException, EntityNotFoundException;

	String[] getAttributesKeys(String processorName) throws IllegalStateException, EntityNotFoundException;

	Statistics getStatistics(String processorName) throws IllegalStateException, EntityNotFoundException;

	void resetStatistics(String processorName) throws EntityNotFoundException;

	/**
	 * Counterpart of resetStatistics that takes no processor name and declares no checked
	 * exception.
	 */
	void resetAllStatistics();

}
