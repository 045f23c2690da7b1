/*
 * Stand-in for the server platform layer (oracle.jrf), which is not served. The domain config
 * directory is the folder named by the system property jrf.domain.config.dir, else the
 * process's working directory (in Liberty, the server's own folder).
 */
package oracle.jrf;

public class ServerPlatformSupport {

	public String getDomainConfigDirectory() throws PortabilityLayerException {
		return System.getProperty("jrf.domain.config.dir",
				System.getProperty("user.dir"));
	}
}
