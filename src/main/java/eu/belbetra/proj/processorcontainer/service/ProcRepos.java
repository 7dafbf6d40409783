package eu.belbetra.proj.processorcontainer.service;

/**
 A Processor Repository  allows to add/remove an available processor.

 These are the available processors and NOT the installed ones.
 */
public interface ProcRepos {

	/**
	 * Registering only makes classes available; installing an instance is done separately through
	 * the container.
	 */
	void register(Class<? extends Processor> []procClasses);

	void register(Class<? extends Processor> procClass);

	void unregister(Class<? extends Processor> []procClasses);

	void unregister(Class<? extends Processor> procClass);

}
