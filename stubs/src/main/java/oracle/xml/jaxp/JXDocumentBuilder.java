/*
 * Stand-in for the vendor XML parser's document builder (oracle.xml.jaxp), which is not
 * served: hands every call on to the JDK's own JAXP builder.
 */
package oracle.xml.jaxp;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class JXDocumentBuilder extends DocumentBuilder {

	private final DocumentBuilder jdkBuilder;

	JXDocumentBuilder(DocumentBuilder jdkBuilder) {
		this.jdkBuilder = jdkBuilder;
	}

	@Override
	public Document parse(InputSource is) throws SAXException, IOException {
		return jdkBuilder.parse(is);
	}

	@Override
	public boolean isNamespaceAware() {
		return jdkBuilder.isNamespaceAware();
	}

	@Override
	public boolean isValidating() {
		return jdkBuilder.isValidating();
	}

	@Override
	public void setEntityResolver(EntityResolver er) {
		jdkBuilder.setEntityResolver(er);
	}

	@Override
	public void setErrorHandler(ErrorHandler eh) {
		jdkBuilder.setErrorHandler(eh);
	}

	@Override
	public Document newDocument() {
		return jdkBuilder.newDocument();
	}

	@Override
	public DOMImplementation getDOMImplementation() {
		return jdkBuilder.getDOMImplementation();
	}
}
