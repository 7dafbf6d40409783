/*
 * Maps file names to content types by extension. The name is lowercased and the constants are
 * checked in declaration order; a name that matches none falls back to DEFAULT.
 */
package eu.belbetra.proj.webserver.service;

public enum MimeType {
	
	HTML("text/html", ".htm", ".html", ".xhtml"),
	TEXT("text/plain", ".txt"),
	JPEG("image/jpeg", ".jpg", ".jpeg"),
	GIF("image/gif", ".gif"),
	PNG("image/png", ".png"),
	JAVASCRIPT("application/javascript", ".js"),
	ICON("image/x-icon", ".ico"),
	JAR("application/x-java-applet", ".jar"),
	/**
	 * Null extensions keep DEFAULT out of the loop's matches, so it is reached only as the
	 * fallback.
	 */
	DEFAULT("application/octet-stream", (String[])null),
	;
	
	private final String string;
	private final String[] extensions;
	
	private MimeType(String string, String... extensions) {
		this.string = string;
		this.extensions = extensions;
	}

	public static MimeType getMimeType(String fileName) {
		for (MimeType mt : values())
			if (mt.extensions != null)
				for (String ext : mt.extensions)
					if (fileName.toLowerCase().endsWith(ext))
						return mt;
		return DEFAULT;
	}

	public String getString() {
		return string;
	}
	
}
