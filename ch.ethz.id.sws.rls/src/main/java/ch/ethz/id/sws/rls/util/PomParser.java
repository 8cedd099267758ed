package ch.ethz.id.sws.rls.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.maven.model.Model;
import org.apache.maven.model.Parent;
import org.apache.maven.model.Profile;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Holding and providing information read from a pom.xml file.
 * 
 */
public class PomParser {
	
	private static final String PATH_SEP = "/";
	
	private static final String PARENT_RELATIVE = "..";
	
	/**
	 * This is Maven's default parent path, "../pom.xml", which is treated as if no relative path
	 * were given.
	 */
	private static final String NO_RELATIVE_INDIC = PARENT_RELATIVE + PATH_SEP + "pom.xml";
	
	/**
	 * Filled in order with the host, then the parent's group, artifact and version, and asks for
	 * the pom from the releases repository.
	 */
	private static final String NEXUS_TMPL =
			"%s" + //nexus host
			"/nexus/service/local/artifact/maven/content"+
			"?p=pom"+
			"&r=releases"+
			"&g=%s"+
			"&a=%s"+
			"&v=%s";
	
	private final Model model;
	
	private String parentPath = "";

	public PomParser(IFile inPom) throws IOException, XmlPullParserException, CoreException {
		this(inPom.getContents());
	}

	private PomParser(InputStream inPomContent) throws IOException, XmlPullParserException {
		MavenXpp3Reader mavenReader = new MavenXpp3Reader();
		
		try {
			// parse pom
			model = mavenReader.read(inPomContent);

			// set parent path
			Parent parent = model.getParent();
			if (parent != null) {
				String pPath = parent.getRelativePath();
		
				// the default relative path "../pom.xml" counts as no relative path given
				parentPath = NO_RELATIVE_INDIC.equals(pPath) ? "" : pPath;
			}
		} finally {
			// The stream is closed here even when parsing fails, so callers must not reuse it.
			inPomContent.close();	
		}
	}

	public String getProjectName() {
		return model.getName();
	}

	public String getVersion() {
		return model.getVersion();
	}

	public String getArtifactId() {
		return model.getArtifactId();
	}

	/** The pom's own groupId, or else its parent's, which Maven then uses. */
	public String getGroupId(){
		return model.getGroupId() == null && model.getParent() != null ? model.getParent().getGroupId() : model.getGroupId();
	}
	
	public String getParentPath() {
		return parentPath;
	}
	
	public PomParser getParentPom(IFile inPom) throws IOException, XmlPullParserException, CoreException{
		// An empty parent path means the parent is not in the workspace, so Nexus is tried first.
		if(getParentProjectName().isEmpty()){
			// parent stored in nexus
			URL url = getParentPomFromNexus();
			if(url != null){
				return new PomParser(url.openStream());
			}
		}
		
		// Reached also when no Nexus URL could be built; with an empty name this asks the
		// workspace for a project named "".
		IProject parentProject = inPom.getWorkspace().getRoot().getProject(getParentProjectName());
		return new PomParser(parentProject.getFile("pom.xml"));
	}
	
	private URL getParentPomFromNexus() throws MalformedURLException{
		Parent parent = model.getParent();
		if(parent == null){
			return null;
		}
		
		String url = String.format(NEXUS_TMPL, 
				getNexusHost(), 
				parent.getGroupId(),
				parent.getArtifactId(),
				parent.getVersion());
		
		return new URL(url);
	}
	
	private String getNexusHost(){
		String out = "";
		File settings = PreferencesUtil.retrieveMvnSettings();
		if(settings == null){
			return out;
		}
		
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Rejecting DOCTYPE declarations stops entity expansion while reading settings.xml.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			Document doc = builder.parse(settings);
			XPath xpath = XPathFactory.newInstance().newXPath();
			
			XPathExpression expr = xpath.compile("//mirror/url");
			// Only the first mirror URL in document order is used; without one the result is "".
			out = (String) expr.evaluate(doc, XPathConstants.STRING);
			String[] parts = out.split(PATH_SEP);
			if(parts.length > 2){
				out = String.format("%s//%s", parts[0], parts[2]);
			}
		}catch (ParserConfigurationException | SAXException | IOException | XPathExpressionException exc){
			LogHelper.error("Error encoutered while parsing maven settins.xml.", exc);
		}
		
		return out;
	}
	
	/**
	 * @return the name of the project where the parent pom is stored. Return ""
	 * 		   if parent project does not exist
	 */
	private String getParentProjectName(){
		// example: ../parentproject/component/pom.test.xml
		String[] paths = parentPath.split(PATH_SEP);
		// Leading ".." segments are skipped and the first other segment is taken, so
		// "../parentproject/component/pom.test.xml" gives "parentproject".
		for(String path : paths){
			if(PARENT_RELATIVE.equals(path)){
				continue;
			}
			
			// An empty segment, as from a leading "/", would be returned as the name too.
			return path;
		}
		
		return "";
	}
	
	/**
	 * Returns the value defined for the given key in the given profile, or ""
	 * if {@code inProfile} doesn't exist.
	 * @param inProfile profile to search
	 * @param inKey key to retrieve
	 * @return value for the given key in given profile, or "" if {@code inProfile}
	 *  	   doesn't exist
	 */
	public String getProfileProperty(String inProfile, String inKey) {
		List<Profile> profiles = model.getProfiles();
		for(Profile profile : profiles){
			if(inProfile.equals(profile.getId())){
				// If the profile exists but lacks the key, this returns null rather than "".
				return profile.getProperties().getProperty(inKey);
			}
		}
		return "";
	}
	
	/**
	 * Returns the value defined in the project properties.
	 * @param inKey Key to retrieve
	 * @return the value defined in the project properties.
	 */
	public String getProperty(String inKey) {
		// Returns null when the key is not defined.
		return model.getProperties().getProperty(inKey);
	}

}
