/*
 * Replacement for the Access Server client SDK's audit event, which is not served: a value
 * class.
 */
package oracle.security.am.common.nap.obauthservicelib;

public class ObAAAEvent {

	private String callerId;

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}
}
