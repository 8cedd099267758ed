/*
 * Evaluates XPath expressions against one DOM document fixed at construction, returning a node, a
 * node list, a string or a boolean. Every call compiles its expression anew with the one XPath
 * instance the helper holds.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.util;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wraps around the Java XPath API.
 */
public class XPathHelper {
	private final XPath xPath = XPathFactory.newInstance().newXPath();

	private final Document doc;

	public XPathHelper(final Document doc) {
		this.doc = doc;
	}

	public Node getByPath(final String xpath) throws XPathExpressionException {
		return (Node) xPath.compile(xpath).evaluate(doc, XPathConstants.NODE);
	}

	public NodeList getNodesByPath(final String xpath) throws XPathExpressionException {
		return (NodeList) xPath.compile(xpath).evaluate(doc, XPathConstants.NODESET);
	}

	public String getAttributeValue(final String xpath) throws XPathExpressionException {
		// Wrapping the expression in string() yields the string value of the first matched node,
		// so a path that matches nothing gives an empty string rather than null.
		return (String) xPath.compile(String.format("string(%s)", xpath))
				.evaluate(doc, XPathConstants.STRING);
	}

	public boolean checkNode(final String xpath) throws XPathExpressionException {
		// boolean() is true only for a non-empty node set, so "//a" is true as soon as one a
		// element exists.
		return (Boolean) xPath.compile(String.format("boolean(%s)", xpath))
				.evaluate(doc, XPathConstants.BOOLEAN);
	}
}
