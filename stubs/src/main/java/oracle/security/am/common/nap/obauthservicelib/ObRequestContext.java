/*
 * Replacement for the Access Server client SDK's request context, which is not served: a value
 * class.
 */
package oracle.security.am.common.nap.obauthservicelib;

public class ObRequestContext {

	private String id;
	private String operation;
	private String resourceType;
	private String url;

	public void setID(String id) {
		this.id = id;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public void setURL(String url) {
		this.url = url;
	}
}
