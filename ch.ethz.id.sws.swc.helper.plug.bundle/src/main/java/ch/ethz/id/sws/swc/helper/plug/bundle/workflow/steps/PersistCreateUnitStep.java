/*
 * Sets up the JPA side of a new persistence bundle: META-INF/persistence.xml declares the
 * persistence unit with the chosen provider, and the JDBC driver jar is copied to lib/, which the
 * manifest puts on the bundle class path.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.XMLHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.XPathHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.IWorkflowStep;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.PersistConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class PersistCreateUnitStep extends AbstractWorkflowStep implements IWorkflowStep {

	private static final String HIBERNATE = "Hibernate"; //$NON-NLS-1$

	private final PersistConfiguration configuration;

	public PersistCreateUnitStep(final PersistConfiguration configuration) {
		this.configuration = configuration;
	}

	/**
	 * @return the bundle of the JPA provider chosen on the page
	 */
	public static String providerBundle(final String jpaProvider) {
		// The match is exact and case-sensitive; any other value, null included, selects
		// org.eclipse.persistence.jpa.
		return HIBERNATE.equals(jpaProvider) ? "org.hibernate.orm.core" : "org.eclipse.persistence.jpa"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String providerClass(final String jpaProvider) {
		return HIBERNATE.equals(jpaProvider) ? "org.hibernate.jpa.HibernatePersistenceProvider" //$NON-NLS-1$
				: "org.eclipse.persistence.jpa.PersistenceProvider"; //$NON-NLS-1$
	}

	@Override
	public boolean execute(final IProgressMonitor progMonitor) throws CoreException, IOException, InterruptedException {
		final SubMonitor monitor = convert(progMonitor, "Create persistence unit."); //$NON-NLS-1$
		// The project is looked up by bundle id, so it must already exist, as BundleProjectStep
		// creates it under that name with a META-INF folder.
		final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(configuration.getBundleId());

		final URL resource = getResource("persistence.xml", "resources/createData"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			final Document doc = XMLHelper.createDocument(resource.openStream());
			final XPathHelper helper = new XPathHelper(doc);
			((Element) helper.getByPath("/persistence/persistence-unit")).setAttribute("name", //$NON-NLS-1$ //$NON-NLS-2$
					configuration.getPersistUnitName());
			helper.getByPath("/persistence/persistence-unit/provider") //$NON-NLS-1$
					.setTextContent(providerClass(configuration.getJpaProvider()));
			// Creation is not forced, so a persistence.xml already in META-INF makes this throw.
			project.getFolder("META-INF").getFile("persistence.xml") //$NON-NLS-1$ //$NON-NLS-2$
					.create(XMLHelper.serialize(doc), false, monitor.split(30));
		} catch (ParserConfigurationException | SAXException | XPathExpressionException exc) {
			throw new IOException(exc);
		}

		// Only the file name of the configured path is kept, so a driver at /opt/db/driver.jar
		// ends up as lib/driver.jar.
		final File driver = new File(configuration.getPathDBconnect());
		// An existing lib folder is reused, and one progress unit is taken only when the folder is
		// created.
		final IFolder lib = createFolderChkd(monitor, project, "lib"); //$NON-NLS-1$
		// The try-with-resources block closes the driver stream even when the create call throws.
		try (InputStream input = Files.newInputStream(driver.toPath())) {
			lib.getFile(driver.getName()).create(input, false, monitor.split(30));
		}
		return true;
	}
}
