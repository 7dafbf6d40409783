/*
 * Represents one decoration as a storage Entity whose name serves as its id, with its decoration
 * type kept as a PROPERTY detail and its content as a CONFIG detail. The protected constructor
 * builds a new decoration and writes the type detail. fromStorage instead looks up an orphaned
 * stored entity, reads its name and type back, and passes them to the private constructor.
 */
package eu.belbetra.proj.decorationscontainer.impl;

import eu.belbetra.libs.commons.exception.NotProperlyConfiguredException;
import eu.belbetra.proj.decorationscontainer.service.Decoration;
import eu.belbetra.proj.storage.service.DetailType;
import eu.belbetra.proj.storage.service.Entity;
import eu.belbetra.proj.storage.service.EntityStore;
import eu.belbetra.proj.storage.service.exceptions.EntityAlreadyPresentException;

public class DecorationImpl extends Entity implements Decoration {

	private static final String CONF_KEY_CONTENT = "content";
	private static final String PROP_KEY_DECO_TYPE = "decoration.type";

	private final String decoType;

	protected DecorationImpl(String name, String type, String decoType, EntityStore storageLayer, boolean register,
			boolean persist) throws NotProperlyConfiguredException, EntityAlreadyPresentException {
		super(name, type, storageLayer, register, persist);
		// This runs after super, so the Entity already exists; fromStorage later reads this same
		// key to recover the type.
		putDetail(DetailType.PROPERTY, PROP_KEY_DECO_TYPE, decoType);
		this.decoType = decoType;
	}

	private DecorationImpl(String name, String decoType, EntityStore storageLayer)
			throws EntityAlreadyPresentException, NotProperlyConfiguredException {
		// Restored decorations are registered with persist false, and the type detail is not
		// written again because its value was just read from the store.
		super(name, DecorationContainerImpl.STORAGE_TYPE, storageLayer, true, false);
		this.decoType = decoType;
	}

	@Override
	public String getId() {
		return getName();
	}

	@Override
	public String getDecorationType() {
		return this.decoType;
	}

	@Override
	public String getContent() {
		return getDetail(DetailType.CONFIG, CONF_KEY_CONTENT);
	}

	@Override
	public void setContent(String content) {
		// Content goes under the same CONFIG key that getContent reads, separate from the PROPERTY
		// key that holds the type.
		putDetail(DetailType.CONFIG, CONF_KEY_CONTENT, content);
	}

	public static Decoration fromStorage(String name, DecorationContainerImpl container, EntityStore persistence)
			throws EntityAlreadyPresentException, NotProperlyConfiguredException {
		Entity ent = persistence.getOrphanedEntity(name);
		// A name with no stored entity is reported as a configuration error, which restoreState
		// logs and then skips.
		if (ent == null)
			throw new NotProperlyConfiguredException("Decoration " + name + " is not stored");
		String decoName = ent.getName();
		String decoType = ent.getDetail(DetailType.PROPERTY, PROP_KEY_DECO_TYPE);
		return new DecorationImpl(decoName, decoType, persistence);
	}

}
