/*
 * Streams a Nexus search response through SAX and pulls out the group ID, artifact ID and latest
 * release version. The handler notes when one of the three elements opens and stores the text that
 * follows in a Data holder. Once all three are known it stops the parse by throwing a private
 * exception, which the constructor catches to keep the result. getData turns that result into a
 * deliverable or an empty Optional.
 */
package ch.ethz.id.sws.rls.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NexusResponseParser {
  
  private Data data;
  
  public NexusResponseParser(InputStream input) throws ParserConfigurationException, IOException, SAXException {
      // Determine the SAX Factory
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // no external entities or DTDs from the server response
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      // Create the SAX Parser
      SAXParser parser = factory.newSAXParser();
      ResponseHandler handler = new ResponseHandler();
      // the handler aborts parsing once all fields have been found
      try {
        // If the document ends before all three values are seen, nothing is thrown, data stays
        // null and getData returns empty. Any other SAX or I/O error leaves the constructor.
        parser.parse(input, handler);
      } catch (ParserTermination termination) {
        data = handler.getData();
      }
  }
  
  public Optional<DeliverableHelper> getData() {
    return data == null ? Optional.empty() : 
      Optional.of(new DeliverableHelper(data.getGroupId(), data.getArtifactId(), data.getVersion()));
  }
  
  private static class ResponseHandler extends DefaultHandler {
    private static final String FLD_GROUP_ID = "groupId";
    private static final String FLD_ARTIFACT_ID = "artifactId";
    private static final String FLD_LAST_RELEASE = "latestRelease";

    private final Data data = new Data();
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      // Names are matched on the qualified name, ignoring case, and a match only raises the flag
      // that tells the next text event where to store its text.
      if (qName.equalsIgnoreCase(FLD_GROUP_ID)) {
        data.setGroupId(true);
      }
      if (qName.equalsIgnoreCase(FLD_ARTIFACT_ID)) {
        data.setArtifactId(true);
      }
      if (qName.equalsIgnoreCase(FLD_LAST_RELEASE)) {
        data.setVersion(true);
      }
      // Checked only when an element starts, so after the third value is read the parse stops at
      // the next opening element, for example the one after latestRelease.
      if (data.isComplete()) {
        throw new ParserTermination();
      }
    }
    
    @Override
    public void characters(char[] chars, int start, int length) throws SAXException {
      if (data.isGroupId()) {
        // Storing a value clears its flag, so only the first text chunk after the element start is
        // kept.
        data.setGroupId(new String(chars, start, length));
      }
      if (data.isArtifactId()) {
        data.setArtifactId(new String(chars, start, length));
      }
      if (data.isVersion()) {
        data.setVersion(new String(chars, start, length));
      }
    }
    
    public Data getData() {
      return data;
    }
    
  }
  
  /**
   * Holds the three values and, for each one, whether its element has just opened. The boolean
   * setters raise a flag, and the String setters store a value and lower the flag.
   */
  private static class Data {
    private String groupId;
    private String artifactId;
    private String version;
    
    private boolean groupIdFlag;
    private boolean artifactIdFlag;
    private boolean versionFlag;
    
    public String getGroupId() {
      return groupId;
    }
    public void setGroupId(String groupId) {
      this.groupId = groupId;
      this.groupIdFlag = false;
    }
    public String getArtifactId() {
      return artifactId;
    }
    public void setArtifactId(String artifactId) {
      this.artifactId = artifactId;
      this.artifactIdFlag = false;
    }
    public String getVersion() {
      return version;
    }
    public void setVersion(String version) {
      this.version = version;
      this.versionFlag = false;
    }
    public boolean isGroupId() {
      return groupIdFlag;
    }
    public void setGroupId(boolean groupIdFlag) {
      this.groupIdFlag = groupIdFlag;
    }
    public boolean isArtifactId() {
      return artifactIdFlag;
    }
    public void setArtifactId(boolean artifactIdFlag) {
      this.artifactIdFlag = artifactIdFlag;
    }
    public boolean isVersion() {
      return versionFlag;
    }
    public void setVersion(boolean versionFlag) {
      this.versionFlag = versionFlag;
    }
    
    public boolean isComplete() {
      if (groupId == null || artifactId == null || version == null) { return false; }
      return true;
    }
    
  }
  
  /**
   * Extends SAXException so it can pass out of the handler callbacks and through parse to the
   * constructor.
   */
  private static class ParserTermination extends SAXException {
    private static final long serialVersionUID = 1L;
  }
  
}
