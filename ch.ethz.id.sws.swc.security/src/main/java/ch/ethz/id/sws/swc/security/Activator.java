package ch.ethz.id.sws.swc.security;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator of the security bundle; keeps the bundle for reading its entries (jaas_config.txt).
 */
public class Activator implements BundleActivator {

	private static Bundle bundle;

	@Override
	public void start(BundleContext context) throws Exception {
		bundle = context.getBundle();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		bundle = null;
	}

	/**
	 * The bundle while it is started, else null.
	 */
	public static Bundle getBundle() {
		return bundle;
	}

}
