/*
 * Mutable description of one processor type: ProcessorDefinitions fills it in through the setters
 * while parsing. Its config definitions are kept sorted by key. Help text is fetched over RPC on
 * first request and then cached.
 */
package eu.belbetra.tools.flow.objects.definitions;

import eu.belbetra.libs.abclibs.exceptions.ABCLibException;
import eu.belbetra.tools.flow.rpc.RPCFlowClient;

import java.util.SortedMap;
import java.util.TreeMap;

public class ProcessorDef implements Comparable<ProcessorDef> {
	private String signature;
	private String group;
	private String name;
	private boolean querable;
	private boolean outputOnly;
	private boolean noOutput;
	private ProcessorHelp help;
	private final SortedMap<String, ConfigDef> configDefs = new TreeMap<String, ConfigDef>();
	
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public String getGroup() {
		return group;
	}
	public void setGroup(String group) {
		this.group = group;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isQuerable() {
		return querable;
	}
	public void setQuerable(boolean querable) {
		this.querable = querable;
	}
	public boolean isOutputOnly() {
		return outputOnly;
	}
	public void setOutputOnly(boolean outputOnly) {
		this.outputOnly = outputOnly;
	}
	public boolean isNoOutput() {
		return noOutput;
	}
	public void setNoOutput(boolean noOutput) {
		this.noOutput = noOutput;
	}

	

	public SortedMap<String, ConfigDef> getConfigDefs() {
		return configDefs;
	}

	/**
	 * Orders by signature alone, and throws NullPointerException if either signature is still
	 * unset.
	 */
	@Override
	public int compareTo(ProcessorDef other) {
		return signature.compareTo(other.signature);
	}
	
	/**
	 * Fetches again while the cached value is null or EMPTY_HELP, so a failed load is retried on
	 * the next call. The identity comparison works because EMPTY_HELP is one shared instance. An
	 * ABCLibException is swallowed and turned into EMPTY_HELP.
	 */
	public ProcessorHelp getHelp() {		
		if (help == null || help == ProcessorHelp.EMPTY_HELP) {
			try {
				help = RPCFlowClient.instance.loadHelp(this.signature);
			} catch (ABCLibException e) {
				help = ProcessorHelp.EMPTY_HELP;
			}
		}
		
		return help;
	}
}
