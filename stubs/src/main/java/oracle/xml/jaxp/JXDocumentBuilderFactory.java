/*
 * Stand-in for the vendor XML parser's factory (oracle.xml.jaxp), which is not served: hands
 * every call on to the JDK's own JAXP factory.
 */
package oracle.xml.jaxp;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class JXDocumentBuilderFactory extends DocumentBuilderFactory {

	private final DocumentBuilderFactory jdkFactory = DocumentBuilderFactory
			.newInstance();

	public JXDocumentBuilderFactory() {
	}

	@Override
	public DocumentBuilder newDocumentBuilder()
			throws ParserConfigurationException {
		return new JXDocumentBuilder(jdkFactory.newDocumentBuilder());
	}

	@Override
	public void setAttribute(String name, Object value) {
		jdkFactory.setAttribute(name, value);
	}

	@Override
	public Object getAttribute(String name) {
		return jdkFactory.getAttribute(name);
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException {
		jdkFactory.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name) throws ParserConfigurationException {
		return jdkFactory.getFeature(name);
	}
}
