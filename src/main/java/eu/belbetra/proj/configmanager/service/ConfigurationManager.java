/*
 * Declares operations to export configuration as XML, apply or merge XML back in, reset or shut
 * down the system, and report a distribution name and version.
 */
package eu.belbetra.proj.configmanager.service;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

public interface ConfigurationManager {
	String getXMLConfiguration() throws IOException; 
	
	String getXMLConfigSnippet(Set<String> limit) throws IOException;
	
	void applyXMLConfiguration( String xmlConfig, boolean ignoreUnavailableProcessors) throws IOException; 
	
	void mergeXMLSnippet(String xmlConfig, Map<String, String> renameMap, boolean ignoreUnavailableProcessors) throws IOException; 
	
	void shutdownSystem();
	
	void resetAll();
	
	String getDistroName();
	
	String getDistroVersion();
}
