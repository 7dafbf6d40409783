/*
 * Names the outcomes a handler can report, each carrying the HTTP status sent with its response.
 */
package eu.belbetra.proj.webserver.service;

public enum ReturnCode {
	
	OK(200),
	NOT_FOUND(404),
	INTERNAL_SRV_ERROR(500),
	;
	
	private final int httpCode;
	
	private ReturnCode(int httpCode) {
		this.httpCode = httpCode;
	}

	public int getHttpCode() {
		return httpCode;
	}
	
}
