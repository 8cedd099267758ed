package ch.ethz.id.sws.swc.helper.plug.bundle.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads XML templates into DOM documents and writes them back as streams.
 */
public final class XMLHelper {

	private XMLHelper() {
	}

	/**
	 * Parses the stream, which is closed afterwards. The parser is not namespace aware, so XPaths
	 * name elements without prefix. Whitespace between elements is dropped; serialize indents anew.
	 */
	public static Document createDocument(final InputStream input)
			throws ParserConfigurationException, SAXException, IOException {
		try (InputStream in = input) {
			final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			doc.setXmlStandalone(true);
			removeWhitespace(doc.getDocumentElement());
			return doc;
		}
	}

	private static void removeWhitespace(final Node node) {
		final NodeList children = node.getChildNodes();
		for (int i = children.getLength() - 1; i >= 0; i--) {
			final Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE && child.getTextContent().isBlank()) {
				node.removeChild(child);
			} else if (child.getNodeType() == Node.ELEMENT_NODE) {
				removeWhitespace(child);
			}
		}
	}

	/**
	 * @return the document as UTF-8 text, indented
	 */
	public static InputStream serialize(final Document doc) throws IOException {
		try {
			final Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2"); //$NON-NLS-1$ //$NON-NLS-2$
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			transformer.transform(new DOMSource(doc), new StreamResult(out));
			return new ByteArrayInputStream(out.toByteArray());
		} catch (TransformerException exc) {
			throw new IOException(exc);
		}
	}

	/**
	 * @return a new element with the given tag holding the text
	 */
	public static Element createTextNode(final Document doc, final String tag, final String text) {
		final Element out = doc.createElement(tag);
		out.setTextContent(text);
		return out;
	}
}
