package eu.belbetra.proj.processorcontainer.service;

import eu.belbetra.libs.commons.basics.Message;

public interface ProcessorConfig {

	String getKey();

	boolean isScript();

	/** If not dynamic, this method returns the config value; otherwise it evaluates it with an empty Message. */
	String getValue();

	/** If dynamic, this method evaluates the config; otherwise the value is returned. */
	String getValue(Message msg);

	/** Works only if the cfg is not an expression. */
	public String getValue(String defVal);

	/**
	 * Use this form for configs that may be expressions; getValue(String) works only for
	 * non-expression configs.
	 */
	public String getValue(Message msg, String defVal);

}
