/*
 * Contract for a call's parameters, shared by the request side and the response side.
 */
package eu.belbetra.libs.abclibs.components.common;

public interface TrxParams {
	public String getUid();

	public String getService();

	public boolean isAllowCompressedResponse();

	public byte getVersion();

	public byte[] getKey();
}
