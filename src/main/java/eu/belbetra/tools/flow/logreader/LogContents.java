/*
 * Holds either a log's text or an error message. It is built only through the two static
 * factories, and each factory sets one of the two fields.
 */
package eu.belbetra.tools.flow.logreader;

/**
 * Représentation d'un log : contenu ou erreur.
 */
public class LogContents {

	public static LogContents getLog(String log) {
		LogContents ret = new LogContents();
		ret.content = log;
		return ret;
	}

	public static LogContents getError(String error) {
		LogContents ret = new LogContents();
		ret.error = error;
		return ret;
	}

	private LogContents() {}

	public String getError() {
		return error;
	}

	public String getContent() {
		return content;
	}

	public String getValue() {
		return isError() ? error : content;
	}

	/**
	 * Only a non-null error counts as an error, so getError(null) gives an object treated as
	 * content, with null content.
	 */
	public boolean isError() {
		return error != null;
	}

	private String error;
	private String content;
}
