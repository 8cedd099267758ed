/*
 * Parses a pom into a DOM once and answers XPath queries against it, with helpers for the
 * project's version, name and artifactId.
 */
package ch.ethz.id.sws.rls.util;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * File handler for pom files.
 * 
 */
public class PomParserOld {
	
	/**
	 * The absolute path reads only the top-level project element's own child, so a version
	 * inherited from a parent is not found and yields an empty string.
	 */
	private static final String XPATH_VERSION = "/project/version/text()";
	
	private static final String XPATH_NAME = "/project/name/text()";
	
	private static final String XPATH_ARTIFACT_ID = "/project/artifactId/text()";

	private final Document doc;

	private final XPath xpath;

	public PomParserOld(InputStream inXml) throws ParserConfigurationException, SAXException, IOException {
		// parse
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without namespace awareness, the elements of a pom declaring the Maven xmlns carry no
		// namespace, so unprefixed paths such as /project/version still match.
		factory.setNamespaceAware(false);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		doc = builder.parse(inXml);

		// init xpath
		XPathFactory xFactory = XPathFactory.newInstance();
		xpath = xFactory.newXPath();
	}

	public String evalXPath(String inXPath) throws XPathExpressionException {
		XPathExpression expression = xpath.compile(inXPath);

		// read as String, even though an integer could be expected
		
		final Object out = expression.evaluate(doc, XPathConstants.STRING);

		// A STRING evaluation yields an empty string, not null, when nothing matches the path.
		return out == null ? null : out.toString();
	}

	public String getVersion() throws XPathExpressionException {
		return evalXPath(XPATH_VERSION);
	}

	public String getProjectName() throws XPathExpressionException {
		return evalXPath(XPATH_NAME);
	}

	public String getArtifactId() throws XPathExpressionException {
		return evalXPath(XPATH_ARTIFACT_ID);
	}

}
