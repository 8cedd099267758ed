package ch.ethz.id.sws.swc.core;

import ch.ethz.id.sws.swc.core.internal.services.SWCConfigHandler;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Activator of the core bundle: gives access to the bundle and to the configured logout URL.
 */
public class SWCActivator implements BundleActivator {

	private static BundleContext context;

	@Override
	public void start(final BundleContext bundleContext) {
		context = bundleContext;
	}

	@Override
	public void stop(final BundleContext bundleContext) {
		context = null;
	}

	public static Bundle getBundle() {
		return context.getBundle();
	}

	/**
	 * The logout URL of the site configuration ({@link SWCConfigHandler#KEY_LOGOUT}), or an empty
	 * string when none is configured.
	 */
	public static String getLogoutUrl() {
		final ServiceReference<SWCConfigHandler> reference = context.getServiceReference(SWCConfigHandler.class);
		if (reference == null) {
			return "";
		}
		final SWCConfigHandler configuration = context.getService(reference);
		try {
			return configuration == null ? "" : configuration.getLogoutUrl();
		} finally {
			context.ungetService(reference);
		}
	}
}
