/*
 * Keeps two most-recently-used lists, export target directories and export ports, in the secure
 * preferences node ethz_swc_create. Each list is one string of entries wrapped in # delimiters,
 * such as "#c#a#b#". Storing a value moves it to the front or inserts it there, and the getters
 * strip the outer delimiters and split on #. Values are put without encryption.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.util;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

/**
 * Utility class for preference useful key and their default values
 */
public final class PreferencesUtil {

    private static final String PREFERENCE_DELIMITER = "#";
    // The store keys
    private static final String PREF_EXPORT_TARGET_DIR = "exportTargetDir"; //$NON-NLS-1$
    private static final String PREF_EXPORT_PORT = "exportPort"; //$NON-NLS-1$

    /**
     * Private default constructor.
     */
    private PreferencesUtil() {
    }

    /**
     * Get a value from the secure preferences
     * 
     * @param inKey
     *            key
     * @param inDefault
     *            default value
     * @return the value stored
     * @throws StorageException error
     */
    public static String getValue(String inKey, String inDefault)
        throws StorageException {
	// The preferences node is looked up again on every call rather than cached.
	return getPreferences().get(inKey, inDefault);
    }

    private static ISecurePreferences getPreferences() {
	ISecurePreferences preferences = SecurePreferencesFactory.getDefault();
	return preferences.node("ethz_swc_create");
    }
    
    /**
     * Store a given exportTargetDir.
     * 
     * @param targetDir
     *            The directory to add
     * @throws StorageException error
     */
    public static void storeExportTargetDir(String targetDir) throws StorageException {
	storeChecked(targetDir.trim(), PREF_EXPORT_TARGET_DIR);
    }

    /**
     * Keeps each entry unique and the newest first. With an empty store, value a becomes "#a#". If
     * the store holds only that value, it is left unchanged. Otherwise the result is "#" plus the
     * value, followed by the old string with any old copy collapsed to a single #.
     */
    private static void storeChecked(String value, String key) throws StorageException {
	final String exportDirs = getValue(key, "");
	if (exportDirs.isEmpty()) {
	    getPreferences().put(key, prepare(value), false);
	    return;
	}
	if (exportDirs.equals(prepare(value))) {
	    return;
	}
	final String existing = new StringBuilder(PREFERENCE_DELIMITER).append(value)
		.toString();
	// match the whole entry so that a value that is the prefix of another one is not mistaken for it
	final String entry = prepare(value);
	// Example: with "#a#b#" stored, storing b finds "#b#", the rest becomes "#a#", and "#b" plus
	// "#a#" gives "#b#a#".
	if (exportDirs.contains(entry)) {
	    getPreferences().put(key,
		    new StringBuilder(existing)
			    .append(exportDirs.replace(entry, PREFERENCE_DELIMITER))
			    .toString(),
		    false);
	    return;
	}
	// A new value c is put in front: "#c" plus "#a#b#" gives "#c#a#b#".
	getPreferences().put(key, new StringBuilder(existing).append(exportDirs)
		.toString(), false);
    }

    private static String prepare(String value) {
	return String.format("%s%s%s", PREFERENCE_DELIMITER, value,
		PREFERENCE_DELIMITER);
    }

    /**
     * Return an array of the different exportTargetDir 
     * @return an array of exportTargetDir 
     * @throws StorageException error
     */
    public static String[] getExportTargetDirs() throws StorageException {
	final String exportDirs = getValue(PREF_EXPORT_TARGET_DIR, "");
	// An empty store gives an empty array rather than an array holding one empty string.
	return exportDirs.isEmpty() ? new String[0] : getSplitted(exportDirs);
    }

    /**
     * Store a given exportTargetPort.
     * 
     * @param port
     *            The port to add
     * @throws StorageException error
     */
    public static void storeExportPort(String port) throws StorageException {
	storeChecked(port.trim(), PREF_EXPORT_PORT);
    }

    /**
     * Return an array of the different exportTargetPort 
     * @return an array of exportTargetPort 
     * @throws StorageException error
     */
    public static String[] getExportPorts() throws StorageException {
	final String exportPorts = getValue(PREF_EXPORT_PORT, "");
	return exportPorts.isEmpty() ? new String[0] : getSplitted(exportPorts);
    }

    /**
     * Example: "#c#a#b#" loses its outer delimiters to become "c#a#b", which splits into c, a and
     * b.
     */
    private static String[] getSplitted(String fromStore) {
	String toSplit = fromStore;
	if (toSplit.endsWith(PREFERENCE_DELIMITER)) {
	    toSplit = toSplit.substring(0, toSplit.length() - 1);
	}
	if (toSplit.startsWith(PREFERENCE_DELIMITER)) {
	    toSplit = toSplit.substring(1);
	}
	return toSplit.split(PREFERENCE_DELIMITER);
    }

}
