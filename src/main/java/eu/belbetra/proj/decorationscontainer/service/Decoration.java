package eu.belbetra.proj.decorationscontainer.service;

/**
 * Decoration interface to hide custom implementations
 */
public interface Decoration {

	/**
	 * This is the key the container files the decoration under.
	 */
	String getId();

	String getDecorationType();
	
	String getContent();
	void setContent(String content);

}
