/*
 * Parses a flat string map of numbered keys into processor definitions and indexes them three
 * ways: by signature, by group, and by group to processor names. The single static instance must
 * be set by initialize before any reader uses it, and Processor's constructor is one such reader.
 * Processors are read as proc_0, proc_1 and so on until the first missing signature. For each
 * processor, its configs are read as proc_i_cfg_0 and so on until the first missing key. A
 * processor is added to the indexes only when its config list ends, and the getters return the
 * live collections.
 */
package eu.belbetra.tools.flow.objects;

import eu.belbetra.libs.commons.util.misc.GeneralUtils;
import eu.belbetra.tools.flow.objects.definitions.ConfigDef;
import eu.belbetra.tools.flow.objects.definitions.ProcessorDef;

import gnu.trove.map.TMap;
import gnu.trove.map.hash.THashMap;
import gnu.trove.set.hash.THashSet;

import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * parsing storage and interaction with processor definitions
 */
public class ProcessorDefinitions {
	/**
	 * Stays null until initialize runs, and each call replaces it with a fresh parse of the given
	 * map.
	 */
	public static ProcessorDefinitions instance = null;
	
	
	public static void initialize(Map<String, String> desc) { 
		instance = new ProcessorDefinitions(desc);
	}
	
	private final Set<String> signatures = new THashSet<String>();
	
	private final SortedSet<String> groups = new TreeSet<String>();
	
	private final TMap<String, ProcessorDef> processors = new THashMap<String, ProcessorDef>();
	
	/**
	 * Maps a group to the sorted names of its processors, e.g. signatures "io/reader" and
	 * "io/writer" give io -> {reader, writer}.
	 */
	private final TMap<String, SortedSet<String>> procsForGroup = new THashMap<String, SortedSet<String>>();
	
	@SuppressWarnings("boxing")		
	private ProcessorDefinitions(Map<String, String> desc) {
		for (int i = 0; ; i++) { // for each processor ...
			String sig = desc.get("proc_" + i + "_signature");
			// A gap in the numbering ends parsing: if only proc_0 and proc_2 are defined, proc_2
			// is never read.
			if (sig == null) { // proc_${i} not defined, end of processors definition is reached => returning
				return;
			}
			
			final ProcessorDef processorDef = new ProcessorDef();

			// fill in the basics
			signatures.add(sig);
			// The group is the text before the first slash and the name is everything after it,
			// e.g. "db/query/x" gives group "db" and name "query/x". A signature without a slash
			// makes substring throw StringIndexOutOfBoundsException.
			int pos = sig.indexOf('/');
			processorDef.setSignature(sig);
			processorDef.setGroup(sig.substring(0, pos));
			processorDef.setName(sig.substring(pos+1));

			// service semantics
			processorDef.setQuerable(GeneralUtils.s2b(desc.get("proc_" + i + "_querable")));
			processorDef.setOutputOnly(GeneralUtils.s2b(desc.get("proc_" + i + "_outputOnly")));
			processorDef.setNoOutput(GeneralUtils.s2b(desc.get("proc_" + i + "_noOut")));
			
			for (int j = 0; ; j++) { // for each of the processor configs ...
				String sk = "proc_" + i + "_cfg_" + j;
				String key = desc.get(sk);
				if (key == null) { // proc_.._cfg_${j} not defined, processor definition is now complete
					// register it in all relevant data structures
					groups.add(processorDef.getGroup());
					processors.put(processorDef.getSignature(), processorDef);
					
					// add the processor to its group
					SortedSet<String> ss = procsForGroup.get(processorDef.getGroup());
					if (ss == null) {
						ss = new TreeSet<String>();
						procsForGroup.put(processorDef.getGroup(), ss);
					}
					ss.add(processorDef.getName());
					
					break;
				}
				
				// Config j of processor i reads its flags and help text from the keys
				// proc_i_cfg_j_mandatory, proc_i_cfg_j_dynamic and proc_i_cfg_j_help.
				boolean mandatory = GeneralUtils.s2b(desc.get(sk+"_mandatory"));
				boolean dynamic = GeneralUtils.s2b(desc.get(sk+"_dynamic"));
				
				String help = desc.get(sk+"_help");
				// A repeated config key replaces the earlier ConfigDef in the sorted map.
				processorDef.getConfigDefs().put(key, new ConfigDef(key, mandatory, help, dynamic));
			}
		}
		
	}
	
	public SortedSet<String> getGroups() {
		return groups;
	}
	
	public TMap<String, ProcessorDef> getProcessors() {
		return processors;
	}

	public TMap<String, SortedSet<String>> getProcsForGroup() {
		return procsForGroup;
	}

	public Set<String> getSignatures() {
		return signatures;
	}
	
}
