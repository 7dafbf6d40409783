package eu.belbetra.proj.processorcontainer.service;

/**
 The "required" attribute is used to specify if the config is required by the implementation.

 The "Dynamic" attribute is used to hint that the configuration will depend on the message being processed.
 */
public interface ConfigDef {

	/**
	 * Identifies the config; the mandatory and dynamic flags below describe the value stored under
	 * this key.
	 */
	String getKey();

	/**
	 The "required" attribute is used to specify if the config is required by the implementation.
	 *
	 @return true if the config is mandatory i.e. required
	 */
	boolean isMandatory();

	/**
	 The "Dynamic" attribute is used to hint that the configuration will be dependent on the message being processed.
	 *
	 @return true if the config is allow to be message "dependent"
	 */
	boolean canBeDynamic();

}
