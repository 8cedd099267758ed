/*
 * Holds the wizard choices for a new use-case bundle on top of the shared bundle settings: whether
 * to add i18n support, whether the bundle also holds the application class, and the servlet name.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.PersistCreationHelper;

import java.net.URI;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.widgets.Shell;

/**
 * Configuration of a new use-case bundle.
 */
public class UcConfiguration extends BundleConfiguration {

	private final boolean i18nSupport;
	private final boolean appBundleSupport;
	private final String servletName;

	public UcConfiguration(String bundleId, String bundleLabel, IProject swcProject, Shell shell,
			IWizardContainer container, URI locationURI, boolean i18nSupport, boolean appBundleSupport,
			String servletName) {
		super(locationURI, shell, container, bundleId, bundleLabel, swcProject);
		this.i18nSupport = i18nSupport;
		this.appBundleSupport = appBundleSupport;
		this.servletName = servletName;
	}

	public boolean hasI18nSupport() {
		return i18nSupport;
	}

	/**
	 * @return true if the bundle also holds the application class of the SWC project
	 */
	public boolean hasAppBundleSupport() {
		return appBundleSupport;
	}

	public String getServletName() {
		return servletName;
	}

	/**
	 * The license text is not kept in a field; it is fetched again from PersistCreationHelper on
	 * each call.
	 */
	public String getLicense() {
		return PersistCreationHelper.retrieveLicense();
	}
}
