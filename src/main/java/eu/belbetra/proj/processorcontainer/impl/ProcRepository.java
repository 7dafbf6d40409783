/*
 * Keeps the processor classes known to the container, keyed by a signature of the form
 * group/SimpleName, and answers questions about them from their class annotations. register and
 * unregister derive the signature the same way, so a class is removed by passing the class itself.
 * getInstance creates a new object on each call through the no-argument constructor. The
 * capability checks and getConfigDefs look the class up by signature and throw
 * EntityNotFoundException for unknown ones.
 */
package eu.belbetra.proj.processorcontainer.impl;

import eu.belbetra.libs.commons.exception.EntityNotFoundException;
import eu.belbetra.proj.foundation.service.APQLog;
import eu.belbetra.proj.processorcontainer.service.ConfigDef;
import eu.belbetra.proj.processorcontainer.service.ProcRepos;
import eu.belbetra.proj.processorcontainer.service.Processor;
import eu.belbetra.proj.processorcontainer.service.procattributes.CfgDef;
import eu.belbetra.proj.processorcontainer.service.procattributes.CfgDefs;
import eu.belbetra.proj.processorcontainer.service.procattributes.NoInputMessages;
import eu.belbetra.proj.processorcontainer.service.procattributes.NoOutputMessages;
import eu.belbetra.proj.processorcontainer.service.procattributes.NoQueriesAllowed;
import eu.belbetra.proj.processorcontainer.service.procattributes.ProcessorGroup;
import eu.belbetra.proj.processorcontainer.service.procattributes.ThreadSafeProcessor;

import gnu.trove.map.TMap;
import gnu.trove.map.hash.THashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ProcRepository implements ProcRepos {
	/**
	 * Maps each signature to its class. A later registration under the same signature replaces the
	 * earlier class, and only the debug log records it.
	 */
	private final Map<String,Class<? extends Processor>> processorClassesMap;
	private static final String DEFAULT_PROC_GROUP = "Unsorted";
	
	public ProcRepository() {
		processorClassesMap = new THashMap<String, Class<? extends Processor>>();
	}
	
	@Override
	public void register(Class<? extends Processor>[] procClasses) {
		for (Class<? extends Processor> procClass : procClasses) {
			register(procClass);
		}
	}

	@Override
	public void register(Class<? extends Processor> procClass) {
		String sign = getProcessorSignature(procClass);
		// Two classes with the same simple name in the same group, for example two FooProc classes
		// in different packages, map to the same key, and the second one wins.
		processorClassesMap.put(sign, procClass);
		APQLog.debug("Processor <%s> registered", sign);
	}

	@Override
	public void unregister(Class<? extends Processor>[] procClasses) {
		for (Class<? extends Processor> procClass : procClasses) {
			unregister(procClass);
		}
	}

	@Override
	public void unregister(Class<? extends Processor> procClass) {
		String sign = getProcessorSignature(procClass);
		// Removal goes by signature only, so unregistering a class also removes a different class
		// registered under the same signature.
		Class<? extends Processor> prc = processorClassesMap.remove(sign);
		if (prc != null) {
			APQLog.debug("Processor <%s> unregistered", sign);
		} else {
			APQLog.debug("While unregistering: processor <%s> wasn't registered", sign);
		}
	}

	public List<String> getAvailableSignatures() {
		// Returns a new sorted copy, so changes to it do not affect the repository.
		List<String> ret = new ArrayList<String>(this.processorClassesMap.keySet());
		Collections.sort(ret);
		return ret;
	}

	public boolean isSignatureAvailable(String signature) {
		return this.processorClassesMap.containsKey(signature);
	}

	public Processor getInstance(String signature) throws EntityNotFoundException, SignatureNotFoundException {
		// Unknown signatures raise SignatureNotFoundException, while failures to instantiate a
		// known class raise EntityNotFoundException.
		if (!processorClassesMap.containsKey(signature)) { throw new SignatureNotFoundException(); }
		return getProcInstance(processorClassesMap.get(signature));
	}
	
	private static Processor getProcInstance(Class<? extends Processor> clz) throws EntityNotFoundException {
		try {
			// Needs an accessible no-argument constructor. Any failure, including an exception
			// thrown by that constructor, becomes an EntityNotFoundException that carries only the
			// class name.
			return clz.newInstance();
		} catch (Exception e) {
			throw new EntityNotFoundException("Class creation error: " + clz.getCanonicalName());
		}
	}

	public boolean isNoOutput(String signature) throws EntityNotFoundException {
		Class<? extends Processor> clas = getClass(signature);
		NoOutputMessages annot = clas.getAnnotation(NoOutputMessages.class);
		return annot != null;
	}

	public boolean isOutputOnly(String signature) throws EntityNotFoundException {
		Class<? extends Processor> clas = getClass(signature);
		NoInputMessages annot = clas.getAnnotation(NoInputMessages.class);
		return annot != null;
	}

	public boolean isThreadSafe(String signature) throws EntityNotFoundException {
		Class<? extends Processor> clas = getClass(signature);
		ThreadSafeProcessor annot = clas.getAnnotation(ThreadSafeProcessor.class);
		return annot != null;
	}

	public boolean isQuerable(String signature) throws EntityNotFoundException {
		Class<? extends Processor> clas = getClass(signature);
		NoQueriesAllowed annot = clas.getAnnotation(NoQueriesAllowed.class);
		// Processors are querable unless they are annotated with NoQueriesAllowed.
		return annot == null;
	}

	public TMap<String, ConfigDef> getConfigDefs(String signature) throws EntityNotFoundException {
		Class<?> clas = getClass(signature);
		
		TMap<String, ConfigDef> ret = new THashMap<String, ConfigDef>();
		// Existing keys are never replaced, so a definition on a subclass overrides the same key
		// on a superclass. Within one class, a CfgDefs entry wins over a single CfgDef.
		while(!clas.equals(Object.class)) { // Climb the class hierarchy until we get to Object
			CfgDefs annot = clas.getAnnotation(CfgDefs.class);
			if (annot != null) {
				for (CfgDef def : annot.value()) {
					if(!ret.containsKey(def.key())) { 
						ret.put(def.key(), new ConfigDefImpl(def.key(), def.mandatory(), def.dynamic())); 
					}
				}
			}
			CfgDef singleDef = clas.getAnnotation(CfgDef.class);
			if (singleDef != null) {
				if(!ret.containsKey(singleDef.key())) { 
					ret.put(singleDef.key(), new ConfigDefImpl(singleDef.key(), singleDef.mandatory(), singleDef.dynamic())); 
				}
			}
			
			// Only superclasses are visited, not interfaces.
			clas = clas.getSuperclass();
		}
		
		return ret;
	}

	private Class<? extends Processor> getClass(String signature) throws EntityNotFoundException {
		Class<? extends Processor> clas = processorClassesMap.get(signature);
		if (clas == null) { throw new EntityNotFoundException("Unregistered processor"); }
		return clas;
	}
	
	private static String getProcessorSignature(Class<? extends Processor> processorClass) {
		String procGroup = null;
		ProcessorGroup group = processorClass.getAnnotation(ProcessorGroup.class);
		// A missing annotation and an empty or null group name both fall back to "Unsorted", so an
		// unannotated class ParserProc gets "Unsorted/ParserProc".
		if (group == null) {
			procGroup = DEFAULT_PROC_GROUP;
		} else {
			procGroup = group.value();
			
		}
		if (procGroup == null || procGroup.isEmpty()) {
			procGroup = DEFAULT_PROC_GROUP;
		}
		
		return procGroup + '/' + processorClass.getSimpleName();
	}
}
