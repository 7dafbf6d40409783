/*
 * Single-method view for querying a processor by name, with the same exceptions as
 * ProcessorContainer.query.
 */
package eu.belbetra.proj.processorcontainer.service;

import eu.belbetra.libs.commons.exception.EntityNotFoundException;

public interface QueryPoint {

	String query(String processorName, String pattern) throws LifeCycleException, EntityNotFoundException, Exception;

}
