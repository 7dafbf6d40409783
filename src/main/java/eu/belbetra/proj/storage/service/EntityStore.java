/*
 * Declares the operations of an entity store: checking whether an id is present, with or without a
 * type, listing entity ids overall, by type or orphaned, fetching and removing entities,
 * collecting detail values, and resetting or closing the store.
 */
package eu.belbetra.proj.storage.service;

import eu.belbetra.proj.storage.service.exceptions.StorageException;

import java.util.List;

public interface EntityStore {
	public boolean isIdPresent(String name);

	public boolean isIdPresentWithType(String name, String type);

	public List<String> getAllEntities();

	public List<String> getEntities(String type);

	public List<String> getOrphanedEntities(String type);
		
	public Entity getEntity(String id) throws StorageException;

	public Entity getOrphanedEntity(String id) throws StorageException;
	
	public List<String> getDetailsValuesList(String type, DetailType detailType, String detailKey);
	
	public void removeEntity(String id) throws StorageException;
	
	public void reset(String type) throws StorageException;

	public void reset() throws StorageException;

	public void close();
}
