/*
 * Stand-in for the server platform layer's exception (oracle.jrf), which is not served:
 * the checked exception that its calls declare.
 */
package oracle.jrf;

public class PortabilityLayerException extends Exception {

	private static final long serialVersionUID = 1L;
}
