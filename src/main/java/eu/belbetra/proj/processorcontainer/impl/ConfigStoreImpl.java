/*
 * Holds a processor's configuration values by name, where each value is either a literal or a Lua
 * script compiled at construction. Every key maps to one position i that is shared by the values
 * and scripts arrays. applyMessageForDynamicCfgs runs each script against a message and writes its
 * string result into values, so the typed getters see script results only after that call. Keys
 * are also kept as a sorted, read-only list.
 */
package eu.belbetra.proj.processorcontainer.impl;

import eu.belbetra.libs.commons.basics.Message;
import eu.belbetra.libs.commons.exception.EntityNotFoundException;
import eu.belbetra.libs.commons.util.misc.GeneralUtils;
import eu.belbetra.proj.processorcontainer.service.ProcessorConfigStore;
import eu.belbetra.proj.processorcontainer.utils.Utils;
import eu.belbetra.proj.scripting.service.APQScript;
import eu.belbetra.proj.scripting.service.APQScriptingContext;
import eu.belbetra.proj.scripting.service.Language;
import eu.belbetra.proj.scripting.service.Scope;
import eu.belbetra.proj.scripting.service.ScriptCompilationException;
import eu.belbetra.proj.scripting.service.ScriptRuntimeException;

import gnu.trove.map.TMap;
import gnu.trove.map.TObjectIntMap;
import gnu.trove.map.hash.TObjectIntHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ConfigStoreImpl implements ProcessorConfigStore {
	/**
	 * Can be shorter than values; isConfigDynamic relies on that by treating an out-of-range index
	 * as not dynamic.
	 */
	private final APQScript[] scripts;
	/**
	 * Holds literal values, and for script entries the result of the last
	 * applyMessageForDynamicCfgs call.
	 */
	private final String[] values;
	private final TObjectIntMap<String> keys = new TObjectIntHashMap<String>();
	private final List<String> keyList;
	
	public ConfigStoreImpl(APQScriptingContext sc, TMap<String, String> configs) throws ScriptCompilationException {
		List<String> tmpValues = new ArrayList<String>();
		List<APQScript> tmpScripts = new ArrayList<APQScript>();
		
		int i=0;
		// The map's iteration order decides each key's position: with entries a then b, a gets 0
		// and b gets 1.
		for (Map.Entry<String, String> entry : configs.entrySet()) {
			try {
				String v = entry.getValue();
				// A script entry puts its compiled script at i and null at i in values. Until
				// applyMessageForDynamicCfgs has run, getConfig returns null for it and the
				// default-taking getters return their default.
				if (Utils.isScript(v)) {
					GeneralUtils.enlargeListAndAdd(tmpScripts, i, sc.compile(Language.LUA, Scope.CONFIGURATION, Utils.getConfigValue(v)));
					GeneralUtils.enlargeListAndAdd(tmpValues, i, null);
				} else {
					GeneralUtils.enlargeListAndAdd(tmpValues, i, Utils.getConfigValue(v));
				}
				keys.put(entry.getKey(), i);
			} finally {
				// Runs even when compilation throws, but the exception still leaves the
				// constructor, so no store is created.
				i++;
			}
		}
		values = tmpValues.toArray(new String[tmpValues.size()]);
		scripts = tmpScripts.toArray(new APQScript[tmpScripts.size()]);
		
		List<String> tmpKeyList = new ArrayList<String>(keys.keySet());
		Collections.sort(tmpKeyList);
		keyList = Collections.unmodifiableList(tmpKeyList);
	}
	
	@Override
	public void applyMessageForDynamicCfgs(Message msg) throws ScriptRuntimeException {
		for (int i=0; i<scripts.length; i++) {
			if (scripts[i] != null) {
				// Overwrites the values array in place, so every later getter call sees this
				// message's results until the next call.
				values[i] = scripts[i].execute(msg).toString();
			}
		}
	}

	@Override
	public boolean isThereConfig(String cfgName) {
		return keys.containsKey(cfgName);
	}

	@Override
	public boolean isConfigDynamic(String cfgName) throws EntityNotFoundException {
		if (!keys.containsKey(cfgName)) { throw new EntityNotFoundException(cfgName + " not found"); }
		try {
			return scripts[keys.get(cfgName)] != null;
		} catch (ArrayIndexOutOfBoundsException e) {
			// Ok, it's not configured, so it is not dynamic
			return false;
		}
	}
	
	@Override
	public List<String> getCfgKeys() {
		return this.keyList;
	}
	
	@Override
	public String getConfig(String cfgName) {
		// Returns null both for unknown keys and for script entries not yet evaluated.
		if (!isThereConfig(cfgName)) { return null; }
		
		return values[keys.get(cfgName)];
	}
	
	@Override
	public String getConfig(String cfgName, String defaultValue) {
		String val = getConfig(cfgName);
		return val == null ? defaultValue : val;
	}
	
	@Override
	public int getConfigAsInt(String cfgName) {
		return getConfigAsInt(cfgName, 0);
	}
	
	@Override
	public int getConfigAsInt(String cfgName, int defaultValue) {
		String val = getConfig(cfgName);
		// A non-numeric value throws NumberFormatException; the default only covers a missing or
		// null value.
		return val == null ? defaultValue : Integer.parseInt(val);
	}
	
	@Override
	public boolean getConfigAsBoolean(String cfgName) {
		return getConfigAsBoolean(cfgName, false);
	}
	
	@Override
	public boolean getConfigAsBoolean(String cfgName, boolean defaultValue) {
		String val = getConfig(cfgName);
		return val == null ? defaultValue : GeneralUtils.s2b(val);
	}
	
	@Override
	public long getConfigAsLong(String cfgName) {
		return getConfigAsLong(cfgName, 0L);
	}
	
	@Override
	public long getConfigAsLong(String cfgName, long defaultValue) {
		String val = getConfig(cfgName);
		return val == null ? defaultValue : Long.parseLong(val);
	}
	
	@Override
	public boolean isConfigInt(String cfgName) {
		try {
			// A missing key hands parseInt a null, which also throws NumberFormatException, so the
			// method reports false.
			Integer.parseInt(getConfig(cfgName));
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	public boolean isConfigBoolean(String cfgName) {
		String cfg = getConfig(cfgName);
		// Only the exact strings "1" and "0" count, while getConfigAsBoolean accepts whatever s2b
		// accepts.
		return (cfg != null && (cfg.equals("1") || cfg.equals("0"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public boolean isConfigLong(String cfgName) {
		try {
			Long.parseLong(getConfig(cfgName));
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
