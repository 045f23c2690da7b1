/*
 * Stand-in for the Access Server client SDK's exception, which is not served: thrown when the
 * client can't reach its Access Server.
 */
package oracle.security.am.common.exceptions;

public class NAPException extends Exception {

	private static final long serialVersionUID = 1L;

	public NAPException(String message, Throwable cause) {
		super(message, cause);
	}
}
