/*
 * Mutable result of a handler, holding status, content type and body. Fields start as null and
 * only the setters a handler calls are filled, so error responses from the file handler carry no
 * type or content.
 */
package eu.belbetra.proj.webserver.service;

public class Response {
	
	private ReturnCode returnCode;
	private MimeType contentType;
	private byte[] content;
	
	public ReturnCode getReturnCode() {
		return returnCode;
	}
	public MimeType getContentType() {
		return contentType;
	}
	public byte[] getContent() {
		return content;
	}
	public void setReturnCode(ReturnCode returnCode) {
		this.returnCode = returnCode;
	}
	public void setContentType(MimeType contentType) {
		this.contentType = contentType;
	}
	public void setContent(byte[] content) {
		this.content = content;
	}
	
}
