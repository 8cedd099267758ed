package ch.ethz.id.sws.swc.helper.plug.bundle.workflow;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.RequiredText;

import java.net.URI;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;

/**
 * Configuration of a new persistence bundle. The values are read from the page's fields when it is
 * built, in the UI thread, since the workflow runs in another thread.
 */
public class PersistConfiguration extends BundleConfiguration {

	private final String jdbcHandlerName;
	private final String dbHelperFactoryName;
	private final String jpaProvider;
	private final String pathDBconnect;
	private final String persistUnitName;

	public PersistConfiguration(URI locationURI, Shell shell, IWizardContainer container, String bundleId,
			String bundleLabel, IProject swcProject, RequiredText jdbcHandlerName, RequiredText dbHelperFactoryName,
			Combo jpaProvider, RequiredText pathDBconnect, RequiredText persistUnitName) {
		super(locationURI, shell, container, bundleId, bundleLabel, swcProject);
		this.jdbcHandlerName = jdbcHandlerName.getText().getText();
		this.dbHelperFactoryName = dbHelperFactoryName.getText().getText();
		this.jpaProvider = jpaProvider.getText();
		this.pathDBconnect = pathDBconnect.getText().getText();
		this.persistUnitName = persistUnitName.getText().getText();
	}

	public String getJdbcHandlerName() {
		return jdbcHandlerName;
	}

	public String getDbHelperFactoryName() {
		return dbHelperFactoryName;
	}

	/**
	 * @return the JPA provider chosen, EclipseLink or Hibernate
	 */
	public String getJpaProvider() {
		return jpaProvider;
	}

	/**
	 * @return the path of the JDBC driver jar
	 */
	public String getPathDBconnect() {
		return pathDBconnect;
	}

	public String getPersistUnitName() {
		return persistUnitName;
	}
}
