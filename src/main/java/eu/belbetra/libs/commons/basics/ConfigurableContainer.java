/*
 * Declares three operations: reporting a storage type, and resetting or restoring state.
 */
package eu.belbetra.libs.commons.basics;

public interface ConfigurableContainer {

	public String getStorageType();
	
	public void resetState();
	
	public void restoreState();
	
}
