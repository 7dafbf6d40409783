package eu.belbetra.proj.decorationscontainer.service;

import eu.belbetra.libs.commons.basics.ConfigurableContainer;

/**
 * Decoration container service<br>
 * A Decoration container creates, restores and removes decorations. It also hands out IDs that don't clash with
 * the ones already registered
 */
public interface DecorationContainer extends ConfigurableContainer {

	/**
	 * Returns null if the decoration cannot be created.
	 */
	Decoration newDecoration(String decoType);
	Decoration getDecoration(String id);
	Decoration[] getAllDecorations();
	void removeDecoration(String id);
	/**
	 * Only IDs of decorations the container currently holds are avoided.
	 */
	String getNewID();

}
