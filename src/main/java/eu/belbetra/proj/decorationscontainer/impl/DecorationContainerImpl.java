/*
 * Keeps live decorations in memory, keyed by id, and mirrors their creation, removal and reset in
 * the EntityStore under the storage type "Decoration". New decorations get a random hex id that is
 * not yet a key in the map. restoreState rebuilds map entries from the store's orphaned entities.
 * The service methods read and write the map while holding the map's own lock.
 */
package eu.belbetra.proj.decorationscontainer.impl;

import eu.belbetra.libs.commons.exception.NotProperlyConfiguredException;
import eu.belbetra.proj.decorationscontainer.service.Decoration;
import eu.belbetra.proj.decorationscontainer.service.DecorationContainer;
import eu.belbetra.proj.foundation.service.APQLog;
import eu.belbetra.proj.storage.service.EntityStore;
import eu.belbetra.proj.storage.service.exceptions.EntityAlreadyPresentException;

import gnu.trove.map.hash.THashMap;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class DecorationContainerImpl implements DecorationContainer {

	protected static final String STORAGE_TYPE = "Decoration";

	private final EntityStore persistence;

	/**
	 * Guarded by synchronizing on itself; it holds only decorations created or restored since the
	 * last reset or shutdown.
	 */
	private final Map<String, Decoration> map = new THashMap<String, Decoration>();

	private final Random rnd = new Random();

	public DecorationContainerImpl(EntityStore persistence) {
		super();
		this.persistence = persistence;
	}

	@Override
	public void resetState() {
		synchronized (map) {
			map.clear();
		}
		persistence.reset(STORAGE_TYPE);
	}

	@Override
	public void restoreState() {
		List<String> list = persistence.getOrphanedEntities(STORAGE_TYPE);
		synchronized (map) {
			for (String name : list) {
				try {
					Decoration deco = DecorationImpl.fromStorage(name, this, persistence);
					map.put(name, deco);
				} catch (NotProperlyConfiguredException e) {
					APQLog.error(e);
				}
			}
		}
	}

	@Override
	public Decoration newDecoration(String decorationType) {
		try {
			Decoration ret;
			synchronized (map) {
				// The id is drawn and the entry added under one lock, so two newDecoration calls
				// cannot take the same id between the clash check and the put.
				ret = new DecorationImpl(getNewID(), STORAGE_TYPE, decorationType, persistence, true, true);
				map.put(ret.getId(), ret);
			}
			return ret;
		} catch (EntityAlreadyPresentException e) {
			return null;
		} catch (NotProperlyConfiguredException e) {
			return null;
		}
	}

	@Override
	public Decoration getDecoration(String id) {
		Decoration decoration;
		synchronized (map) {
			decoration = map.get(id);
		}
		return decoration;
	}

	@Override
	public Decoration[] getAllDecorations() {
		Decoration[] decorations;
		synchronized (map) {
			// The array is sized and filled under the same lock, so it is a snapshot that later
			// adds or removes do not change.
			decorations = map.values().toArray(new Decoration[map.size()]);
		}
		return decorations;
	}

	@Override
	public void removeDecoration(String id) {
		// The stored entity is removed before the map entry; an id missing from the map leaves the
		// map unchanged.
		persistence.removeEntity(id);
		synchronized (map) {
			map.remove(id);
		}
	}

	public void shutdown() {
		synchronized (map) {
			map.clear();
		}
	}

	@Override
	public String getNewID() {
		String id;
		do {
			// Any 64-bit value, printed in hex without leading zeros: 255 gives "ff" and -1 gives
			// "ffffffffffffffff". The loop redraws only on a clash with an id already in the map.
			id = Long.toHexString(rnd.nextLong());
		} while (map.containsKey(id));
		return id;
	}


	@Override
	public String getStorageType() {
		return STORAGE_TYPE;
	}

}
