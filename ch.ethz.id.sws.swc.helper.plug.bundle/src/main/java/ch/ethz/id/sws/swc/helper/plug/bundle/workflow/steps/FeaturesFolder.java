/*
 * Workflow step that creates a features folder holding a feature project and an aggregator pom.
 * Inside it, a <name>.feature folder receives feature.xml, a .project file and build.properties;
 * that folder is then imported as its own workspace project and refreshed. Finally
 * features/pom.xml is written from feature_pom.xml. For name com.x the feature id and project are
 * com.x.feature, the pom artifactId is com.x.features, its parent is com.x.root and its module is
 * com.x.feature.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.XMLHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.XPathHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.IWorkflowStep;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.SwcConfiguration;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class FeaturesFolder extends AbstractWorkflowStep implements IWorkflowStep {

    private static final String FOLDER_NAME = "features";
    private static final String FEATURE_XML = "feature.xml";
    private static final String BUILD_PROPS = "build.properties";
    /**
     * The built feature includes only feature.xml.
     */
    private static final String BUILD_PROPS_CONTENT = "bin.includes = feature.xml";
    private static final String FEATURE_PROJECT_SOURCE = "feature_project.xml";
    /**
     * Names the feature pom template used by addFeaturePom.
     */
    private static final String FEATURE_POM = "feature_pom.xml";

    private final IProject project;
    private final SwcConfiguration configuration;

    public FeaturesFolder(final IProject project, final SwcConfiguration configuration) {
        this.project = project;
        this.configuration = configuration;

    }

    @Override
    public boolean execute(final IProgressMonitor progMonitor) throws CoreException, IOException, InterruptedException {
        // Progress is 30 units for the folder, 30 for the feature project and 40 for the pom,
        // which totals PROG_SUB_TOTAL.
        final SubMonitor sub = convert(progMonitor, "Create features folder.");
        final IFolder folder = project.getFolder(FOLDER_NAME);
        folder.create(false, true, sub.split(30));
        addFeature(folder, sub.split(30));
        addFeaturePom(folder, sub.split(40));
        return true;
    }

    private void addFeature(final IFolder folder, final SubMonitor monitor)
            throws IOException, CoreException, InterruptedException {
        final String name = configuration.getName() + ".feature";
        final IFolder featureFolder = folder.getFolder(name);
        featureFolder.create(false, true, monitor.split(1));
        addFeatureXml(featureFolder, monitor.split(10), name);
        // The .project file must exist before importProject reads it from disk, so this order is
        // required.
        final IFile projectFile = addProjectXml(featureFolder, monitor.split(10), name, FEATURE_PROJECT_SOURCE);
        addBuildProperties(featureFolder, monitor.split(10));
        // Registers the nested folder as a separate workspace project whose location lies inside
        // this project.
        importProject(projectFile, monitor.split(10));
        // Refreshes the feature folder and its direct children, one level deep.
        featureFolder.refreshLocal(IResource.DEPTH_ONE, monitor.split(1));

    }

    /**
     * Sets the root element's id to the feature name and its label to the project label followed
     * by Feature. When the template is not found, no file is written.
     */
    private void addFeatureXml(final IFolder folder, final IProgressMonitor monitor, final String name)
            throws IOException, CoreException {
        final URL resource = getResource(FEATURE_XML);
        if (resource != null) {
            try {
                final Document doc = XMLHelper.createDocument(resource.openStream());
                final Element root = doc.getDocumentElement();
                // For name com.x.feature and project label My Tool, the result is id com.x.feature
                // and label My Tool Feature.
                root.setAttribute("id", name);
                root.setAttribute("label", String.format("%s Feature", configuration.getProjectLabel()));
                final IFile file = folder.getFile(FEATURE_XML);
                file.create(XMLHelper.serialize(doc), false, monitor);
            } catch (final ParserConfigurationException | SAXException exc) {
                throw new IOException(exc);
            }
        }
    }

    private void addBuildProperties(final IFolder folder, final IProgressMonitor monitor) throws CoreException {
        final IFile file = folder.getFile(BUILD_PROPS);
        // Writes the single line as bytes in the platform default charset; the text is plain
        // ASCII.
        file.create(new ByteArrayInputStream(BUILD_PROPS_CONTENT.getBytes()), false, monitor);
    }

    /**
     * Fills feature_pom.xml the same way as the bundles pom and also points the module entry at
     * the feature folder, so the aggregator builds it.
     */
    private void addFeaturePom(final IFolder folder, final SubMonitor monitor) throws IOException, CoreException {
        final URL resource = getResource(FEATURE_POM);
        if (resource != null) {
            try {
                final String name = configuration.getName();
                final Document doc = XMLHelper.createDocument(resource.openStream());
                monitor.split(30);
                prepareGroupId(doc, name);

                final XPathHelper helper = new XPathHelper(doc);
                Node node = helper.getByPath("/project/artifactId");
                node.setTextContent(String.format("%s.%s", name, "features"));
                node = helper.getByPath("/project/parent/artifactId");
                node.setTextContent(String.format("%s.root", name));
                // getByPath yields a single Node, so only that one module entry is changed.
                node = helper.getByPath("/project/modules/module");
                node.setTextContent(String.format("%s.feature", name));
                final IFile file = folder.getFile(POM_NAME);
                file.create(XMLHelper.serialize(doc), false, monitor);
            } catch (final ParserConfigurationException | SAXException | XPathExpressionException exc) {
                throw new IOException(exc);
            }
        }
    }

}
