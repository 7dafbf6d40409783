package eu.belbetra.proj.processorcontainer.service;

import eu.belbetra.libs.commons.basics.Message;
import eu.belbetra.libs.commons.exception.EntityNotFoundException;
import eu.belbetra.proj.scripting.service.ScriptRuntimeException;

import java.util.List;

public interface ProcessorConfigStore {

	/**
	 Verifies if a config exists

	 It is called from a processor via the ProcessorContext (cannot modify, just read)
	 */
	boolean isThereConfig(String key);

	/**
	 Checks if a configuration value is dependent on the Message passed in argument

	 @param key the key for the config
	 @return true if the config value is dependent on the message, false otherwise
	 @throws EntityNotFoundException if the config does not exists
	 */
	boolean isConfigDynamic(String key) throws EntityNotFoundException;

	/**
	 * Applies msg to the dynamic configs; a failing script evaluation surfaces as
	 * ScriptRuntimeException.
	 */
	void applyMessageForDynamicCfgs(Message msg) throws ScriptRuntimeException;

	List<String> getCfgKeys();

	String getConfig(String key);

	String getConfig(String key, String defVal);

	/**
	 * These isConfig checks let a caller test the type before calling a getConfigAs method that
	 * has no default.
	 */
	boolean isConfigInt(String key);

	boolean isConfigBoolean(String key);

	boolean isConfigLong(String key);

	int getConfigAsInt(String key);

	int getConfigAsInt(String key, int defVal);

	boolean getConfigAsBoolean(String key);

	boolean getConfigAsBoolean(String key, boolean defVal);

	long getConfigAsLong(String key);

	long getConfigAsLong(String key, long defVal);

}
