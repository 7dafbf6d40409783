/*
 * Lists the kinds of entity detail, each stored under a short code.
 */
package eu.belbetra.proj.storage.service;

public enum DetailType {
	PROPERTY("PROP"),
	CONFIG("CONF"),
	ATTRIBUTE("ATTR");
	private final String code;
	private DetailType(String code) {
		this.code = code;
	}
	public String getCode() {
		return code;
	}
}
