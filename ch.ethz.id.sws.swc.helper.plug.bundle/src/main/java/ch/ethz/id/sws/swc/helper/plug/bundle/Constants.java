package ch.ethz.id.sws.swc.helper.plug.bundle;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.TargetConfiguration.LocationBuilder;

import java.util.List;

/**
 * Constants of the plug-in.
 */
public final class Constants {

	/**
	 * The locations of the target platform of a new SWC project, one per update site of the
	 * preference page; the defaults are those the page shows.
	 */
	public static final List<LocationBuilder> TARGET_CONFIG = List.of(
			new LocationBuilder("targetRAP", "http://download.eclipse.org/rt/rap/3.17", //$NON-NLS-1$ //$NON-NLS-2$
					"org.eclipse.rap.rwt", "org.eclipse.rap.rwt.osgi", "org.eclipse.rap.jface"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			new LocationBuilder("targetRAPe4", "http://download.eclipse.org/rt/rap/3.17/e4", //$NON-NLS-1$ //$NON-NLS-2$
					"org.eclipse.rap.e4"), //$NON-NLS-1$
			new LocationBuilder("targetSWC", "https://updates.example/core_update/", //$NON-NLS-1$ //$NON-NLS-2$
					"ch.ethz.id.sws.swc.core"), //$NON-NLS-1$
			new LocationBuilder("targetEL", "http://download.eclipse.org/rt/eclipselink/updates/", //$NON-NLS-1$ //$NON-NLS-2$
					"org.eclipse.persistence.jpa")); //$NON-NLS-1$

	private Constants() {
	}
}
