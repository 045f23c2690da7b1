/*
 * Stand-in for the server platform layer (oracle.jrf), which is not served: hands out the
 * one ServerPlatformSupport of this process.
 */
package oracle.jrf;

public class ServerPlatformSupportFactory {

	private static final ServerPlatformSupport INSTANCE = new ServerPlatformSupport();

	public static ServerPlatformSupport getInstance()
			throws PortabilityLayerException {
		return INSTANCE;
	}
}
