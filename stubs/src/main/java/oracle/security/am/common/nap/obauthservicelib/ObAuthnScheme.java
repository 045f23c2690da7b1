/*
 * Replacement for the Access Server client SDK's authentication scheme, which is not served: a
 * value class.
 */
package oracle.security.am.common.nap.obauthservicelib;

public class ObAuthnScheme {

	private String displayName;

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}
}
