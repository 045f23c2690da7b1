/*
 * Replacement for the Access Server client SDK's web resource and operation, which is not
 * served: a value class.
 */
package oracle.security.am.common.nap.obauthservicelib;

public class ObWebResrcOp {

	private final String resource;
	private final String hostPort;
	private String resourceType;
	private String resourceOperation;

	public ObWebResrcOp(String resource, String hostPort) {
		this.resource = resource;
		this.hostPort = hostPort;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceOperation(String resourceOperation) {
		this.resourceOperation = resourceOperation;
	}
}
