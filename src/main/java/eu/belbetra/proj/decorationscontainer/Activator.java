/*
 * Starts and stops this bundle's decoration container: start looks up the EntityStore service,
 * builds one DecorationContainerImpl on it and registers it as the DecorationContainer service;
 * stop shuts that same instance down.
 */
package eu.belbetra.proj.decorationscontainer;

import eu.belbetra.libs.commons.osgi.BaseActivator;
import eu.belbetra.proj.decorationscontainer.impl.DecorationContainerImpl;
import eu.belbetra.proj.decorationscontainer.service.DecorationContainer;
import eu.belbetra.proj.foundation.service.APQLog;
import eu.belbetra.proj.storage.service.EntityStore;

import org.osgi.framework.BundleActivator;

public class Activator extends BaseActivator implements BundleActivator {

	private DecorationContainerImpl container;

	@Override
	protected void startBundle() {
		APQLog.info("Starting service APQDecorationsContainer...");
		EntityStore entityStore = getService(EntityStore.class);
		container = new DecorationContainerImpl(entityStore);
		registerService(DecorationContainer.class, container);
		APQLog.info("Service started.");
	}

	@Override
	protected void stopBundle() {
		APQLog.info("Stopping service APQDecorationsContainer...");
		// Relies on startBundle having set the container; shutdown only empties the in-memory map
		// and does not touch stored entities.
		container.shutdown();
		container = null;
		APQLog.info("Service stopped.");
	}

}
