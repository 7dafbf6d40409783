/*
 * Supplies a passkey for a user name; registered per service.
 */
package eu.belbetra.libs.abclibs.server;

public interface AuthProvider {
	public String getPasskey(String username);
}
