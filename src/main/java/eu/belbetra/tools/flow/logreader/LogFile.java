package eu.belbetra.tools.flow.logreader;

/**
 * A log file on the server: its name and its size as the server gives it.
 */
public class LogFile {

	private final String name;
	private final String size;

	public LogFile(String name, String size) {
		this.name = name;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public String getSize() {
		return size;
	}
}
