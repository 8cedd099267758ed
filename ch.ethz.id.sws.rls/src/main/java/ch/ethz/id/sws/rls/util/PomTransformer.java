/*
 * Copies a workspace pom into pom_rls.xml beside it, after rewriting the children of its
 * properties section. transform parses the pom with a builder that rejects DOCTYPE declarations
 * and passes the first properties element to changeProperties. It then creates the target file and
 * serializes the changed DOM into it. Each child's replacement comes from a lookup by element
 * name, and an empty result leaves that child unchanged.
 */
package ch.ethz.id.sws.rls.util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.equinox.security.storage.StorageException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Transform a pom so that it can be used for releasing purposes.
 * That is the property entries that have a replacement
 * are replaced in the resulting file.
 * Final file is named <code>pom_rls.xml</code>. 
 * 
 */
public class PomTransformer {
	
	private static final String TN_PROPERTIES = "properties";

	private static final String RELEASE_POM = "pom_rls.xml";
	
	private final DocumentBuilder docBuilder;
	
	public PomTransformer() throws ParserConfigurationException{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		docBuilder = factory.newDocumentBuilder();
	}
	
	public File transform(IFile inPom) throws SAXException, IOException, CoreException, StorageException, TransformerException{
		Document pom = docBuilder.parse(inPom.getContents());
		
		// item(0) takes the first properties element in document order, which may be one inside a
		// profile if that appears before the project-level section; it is null when there is none.
		changeProperties(pom.getElementsByTagName(TN_PROPERTIES).item(0));
		
		File outPom = createFileToCopy(inPom);
		
		writeContent(pom, outPom);
		
		return outPom;
	}
	
	private void writeContent(Document inPom, File inNewFile) throws TransformerException{
		final Transformer transformer = TransformerFactory.newInstance().newTransformer();
		final DOMSource source = new DOMSource(inPom);
		final StreamResult result = new StreamResult(inNewFile);
		transformer.transform(source, result);
	}
	
	private File createFileToCopy(IFile inPomFile) throws IOException{
		File lParent = inPomFile.getParent().getLocation().toFile();
		File out = new File(lParent, RELEASE_POM);
		// If pom_rls.xml already exists, createNewFile leaves it in place and the transformer
		// later overwrites its content.
		out.createNewFile();
		return  out;
	}
	
	private void changeProperties(Node inProperties) throws StorageException{
		// pom without a properties section
		if(inProperties == null){
			return;
		}
		
		ReplacementHandler replacementHandler = new ReplacementHandler();
		
		// Child nodes include whitespace text nodes, named #text, which find no replacement and
		// are skipped like any unmapped property.
		NodeList properties = inProperties.getChildNodes();
		for(int i = 0; i < properties.getLength(); i++){
			Node propNode = properties.item(i);
			
			String replacement = replacementHandler.getReplacement(propNode.getNodeName());
			if(!replacement.isEmpty()){
				propNode.setTextContent(replacement);
			}
		}
	}
	
	private static class ReplacementHandler{
		
		private final Map<String, String> replacements;
		
		protected ReplacementHandler() throws StorageException{
			replacements = new HashMap<String, String>(3);
		}
		
		/**
		 * Returns an empty string instead of null for unknown names, which changeProperties treats
		 * as keeping the original value.
		 */
		public String getReplacement(String inNodeName){
			String out = replacements.get(inNodeName);
			return out == null ? "" : out;
		}
		
	}

}
