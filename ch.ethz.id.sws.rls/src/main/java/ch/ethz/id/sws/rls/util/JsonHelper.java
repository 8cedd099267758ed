/*
 * Picks key names from a JSON object's top level by prefix, substring and file extension: ".zip"
 * for packages and ".jar" for bundles. Values are never read, and the result follows keySet order.
 */
package ch.ethz.id.sws.rls.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class JsonHelper {

	private static final String PKG_INDICATOR    = ".zip";
	private static final String BUNDLE_INDICATOR = ".jar";
	
	private JsonHelper() {
		// nothing to do
	}
	
	public static List<String> filterPackages(
			final JSONObject inJson, 
			final String inStartsWith, 
			final String inContains ) {
		return filter(inJson, inStartsWith, inContains, PKG_INDICATOR);
	}
	
	public static List<String> filterBundles(
			final JSONObject inJson, 
			final String inStartsWith, 
			final String inContains ) {
		return filter(inJson, inStartsWith, inContains, BUNDLE_INDICATOR);
	}

	private static List<String> filter(
			final JSONObject inJson, 
			final String inStartsWith,
			final String inContains,
			final String inExt) {
		List<String> out = new ArrayList<>();
		for (String name:inJson.keySet()) {
			// For example, prefix "com" and substring "core" keep "com.x.core-1.0.zip" for
			// packages and drop "com.x.core-1.0.jar"; an empty substring matches every name.
			if (name.startsWith(inStartsWith) && name.endsWith(inExt) && name.contains(inContains) ) {
				out.add(name);
			}
		}
		return out;
	}
}
