package eu.belbetra.libs.abclibs.server;

import eu.belbetra.libs.abclibs.common.CommHandler;
import eu.belbetra.libs.abclibs.exceptions.ABCLibException;

/**
 * An ABCLib service, to be implemented by application developers.
 */

public interface ABCLibService {
	void implementation(CommHandler handler) throws ABCLibException;
}
