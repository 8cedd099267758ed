/*
 * Workflow step that adds a bundles folder to the project and writes a pom.xml into it from the
 * bundles_pom.xml template. The groupId elements, the artifactId and the parent artifactId are all
 * derived from the configured name. For name com.x the pom gets groupId com.x, artifactId
 * com.x.bundles and parent artifactId com.x.root.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.XMLHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.XPathHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.IWorkflowStep;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.SwcConfiguration;

import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class BundlesFolder extends AbstractWorkflowStep implements IWorkflowStep {

    private static final String BUNDLES_POM = "bundles_pom.xml";
    private final IProject project;
    private final SwcConfiguration configuration;

    public BundlesFolder(final IProject project, final SwcConfiguration configuration) {
        this.project = project;
        this.configuration = configuration;
    }

    /**
     * Progress is 30 units for the folder, then 30 after parsing and 40 for the write in
     * addBundlesPom, which totals PROG_SUB_TOTAL. Creation is not forced, so this throws if
     * bundles already exists.
     */
    @Override
    public boolean execute(final IProgressMonitor progMonitor) throws CoreException, IOException, InterruptedException {
        final SubMonitor monitor = convert(progMonitor, "Create bundles folder.");
        final IFolder folder = project.getFolder("bundles");
        folder.create(false, true, monitor.split(30));
        addBundlesPom(folder, monitor);
        return true;
    }

    /**
     * When the template is not found, nothing is written and execute still returns true.
     */
    private void addBundlesPom(final IFolder folder, final SubMonitor monitor) throws IOException, CoreException {
        final URL resource = getResource(BUNDLES_POM);
        if (resource != null) {
            try {
                final String name = configuration.getName();
                final Document doc = XMLHelper.createDocument(resource.openStream());
                // Reports progress once the template is parsed; the remaining 40 units are taken
                // when the file is written.
                monitor.split(30);
                prepareGroupId(doc, name);

                final XPathHelper helper = new XPathHelper(doc);
                Node node = helper.getByPath("/project/artifactId");
                node.setTextContent(String.format("%s.%s", name, "bundles"));
                node = helper.getByPath("/project/parent/artifactId");
                node.setTextContent(String.format("%s.root", name));
                final IFile file = folder.getFile(POM_NAME);
                file.create(XMLHelper.serialize(doc), false, monitor.split(40));
            } catch (final ParserConfigurationException | SAXException | XPathExpressionException exc) {
                throw new IOException(exc);
            }
        }
    }

}
