/*
 * Loads batch entities, all of them or by id, and stores arrays of them.
 */
package eu.belbetra.proj.storage.service.batch;

import java.util.Set;

public interface BatchStorage {
	public BatchEntity[] load();
	public BatchEntity[] load(Set<String> ids);
	public void store(BatchEntity[] entities);
}
