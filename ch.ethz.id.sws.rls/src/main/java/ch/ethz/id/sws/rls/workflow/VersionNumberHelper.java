/*
 * Computes the next version by raising the trailing digit run of a version by one, zero-padded to
 * its old width. The result is fixed at construction and read through getVersion.
 */
package ch.ethz.id.sws.rls.workflow;

/**
 * Helper to bump up the former version, by one
 * 
 */
public class VersionNumberHelper {

	private final String version;

	protected VersionNumberHelper(String inOldVersion) {
		if (inOldVersion == null || inOldVersion.isEmpty()) {
			version = "";
			return;
		}

		int cursor = inOldVersion.length() - 1;
		String versionStr = "";
		while (cursor >= 0 && isNumber(inOldVersion.charAt(cursor))) {
			versionStr = inOldVersion.substring(cursor, cursor + 1) + versionStr;
			cursor--;
		}
		version = inOldVersion.substring(0, cursor + 1) + increaseChecked(versionStr);
	}

	protected String getVersion() {
		return version;
	}

	private boolean isNumber(char inChar) {
		return inChar >= '0' && inChar <= '9';
	}

	/**
	 * For example, "1.0-rc09" gives "1.0-rc10". With no trailing digits, or a run too large for
	 * int, parsing fails and the version stays unchanged.
	 */
	private String increaseChecked(String inNumber) {
		try {
			int version = Integer.parseInt(inNumber);
			return String.format("%0" + inNumber.length() + "d", version + 1);
		} catch (NumberFormatException exc) {
			return inNumber;
		}
	}
}
