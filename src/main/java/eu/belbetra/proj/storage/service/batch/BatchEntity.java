/*
 * Holds one entity's id and type plus three separate string maps named attribs, props and configs.
 * The type is fixed at construction, while the id can be replaced later through setId.
 */
package eu.belbetra.proj.storage.service.batch;

import gnu.trove.map.TMap;
import gnu.trove.map.hash.THashMap;

public class BatchEntity {
	private final String type;
	private String id;
	private final TMap<String,String> attribs;
	private final TMap<String,String> props;
	private final TMap<String,String> configs;
	
	public BatchEntity(String id, String type) {
		this.id = id;
		this.type = type;
		this.attribs = new THashMap<String,String>();
		this.props = new THashMap<String,String>();
		this.configs = new THashMap<String,String>();
	}

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * This getter and the two below return the live maps, not copies, so callers fill an entity by
	 * adding entries through them.
	 */
	public TMap<String,String> getAttribs() {
		return attribs;
	}

	public TMap<String,String> getProps() {
		return props;
	}

	public TMap<String,String> getConfigs() {
		return configs;
	}
}
