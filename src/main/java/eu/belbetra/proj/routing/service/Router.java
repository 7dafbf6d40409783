package eu.belbetra.proj.routing.service;

import eu.belbetra.libs.commons.basics.Message;

import java.util.Set;

/**
 * Results may be whereToAdd itself or a set shared across calls, so read them without keeping or
 * modifying them.
 */
public interface Router {
	String getXml();
	/**
	 * decide one or several adresses to which the given message should be routed
	 * @param whereToAdd the addresses given here are just to be used as memory holders (avoid GC)
	 * @return a set of addresses (possibly "whereToAdd" itself!) where the given message should be routed
	 */
	Set<String> getOutRoutes(Message message, Set<String> whereToAdd);
	/**
	 * decide one or several adresses where errors concerning the given message should be routed
	 * @param whereToAdd the addresses given here are just to be used as memory holders (avoid GC)
	 * @return a set of addresses (possibly "whereToAdd" itself!) where the given error should be routed
	 */
	Set<String> getErrorRoutes(Message message, Set<String> whereToAdd);
}
