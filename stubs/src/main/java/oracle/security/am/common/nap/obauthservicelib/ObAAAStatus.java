/*
 * Replacement for the Access Server client SDK's call status, which is not served: holds what
 * the latest call that was handed this object said.
 */
package oracle.security.am.common.nap.obauthservicelib;

import java.io.PrintStream;

public class ObAAAStatus {

	private String status = "no call yet";

	public void setStatus(String status) {
		this.status = status;
	}

	public void printStatus(PrintStream out) {
		out.println("Access Server status: " + status);
	}
}
