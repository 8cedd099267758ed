package ch.ethz.id.sws.swc.helper.plug.bundle.util;

import org.eclipse.equinox.security.storage.StorageException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The locations of the target platform of a new SWC project.
 */
public final class TargetConfiguration {

	private TargetConfiguration() {
	}

	/**
	 * Builds one InstallableUnit location. Its repository is the update site stored under the
	 * preference key (see the preference page), or the default while none is stored.
	 */
	public static class LocationBuilder {

		private final String preferenceKey;
		private final String defaultRepository;
		private final String[] unitIds;

		public LocationBuilder(final String preferenceKey, final String defaultRepository, final String... unitIds) {
			this.preferenceKey = preferenceKey;
			this.defaultRepository = defaultRepository;
			this.unitIds = unitIds;
		}

		public Node createLocation(final Document doc) {
			final Element location = doc.createElement("location"); //$NON-NLS-1$
			location.setAttribute("includeAllPlatforms", "false"); //$NON-NLS-1$ //$NON-NLS-2$
			location.setAttribute("includeConfigurePhase", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			location.setAttribute("includeMode", "planner"); //$NON-NLS-1$ //$NON-NLS-2$
			location.setAttribute("includeSource", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			location.setAttribute("type", "InstallableUnit"); //$NON-NLS-1$ //$NON-NLS-2$
			for (final String unitId : unitIds) {
				final Element unit = doc.createElement("unit"); //$NON-NLS-1$
				unit.setAttribute("id", unitId); //$NON-NLS-1$
				unit.setAttribute("version", "0.0.0"); //$NON-NLS-1$ //$NON-NLS-2$
				location.appendChild(unit);
			}
			final Element repository = doc.createElement("repository"); //$NON-NLS-1$
			repository.setAttribute("location", getRepository()); //$NON-NLS-1$
			location.appendChild(repository);
			return location;
		}

		private String getRepository() {
			try {
				return PreferencesUtil.getValue(preferenceKey, defaultRepository);
			} catch (StorageException exc) {
				LogHelper.error(exc);
				return defaultRepository;
			}
		}
	}
}
