/*
 * Immediate component that holds the site settings from the Configuration Admin entry with PID
 * CONFIG_PID and exposes them through getters. update runs on activation and again on every
 * configuration change.
 */
package ch.ethz.id.sws.swc.core.internal.services;

import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Modified;

/**
 * Holds the core configuration of the SWC website.
 */
@Component(immediate = true,
		configurationPid = SWCConfigHandler.CONFIG_PID,
		service = SWCConfigHandler.class)
public class SWCConfigHandler {

	public static final String CONFIG_PID = "ethz.swc.core.config";
	private static final String KEY_MAIN_SITE = "ethz.swc.core.config.ethz";
	public static final String KEY_LOGOUT = "ethz.swc.core.config.logout";
	private static final String KEY_LANGUAGE = "ethz.swc.core.config.language";
	private static final String KEY_PHASE = "ethz.swc.core.config.phase";
	public static final String KEY_MESSAGE = "ethz.swc.core.config.message";

	/**
	 * Empty strings until a configuration arrives; getLocale relies on language being empty rather
	 * than null.
	 */
	private String mainSiteUrl = "";
	private String logoutUrl = "";
	private String language = "";
	private String phase = "";
	private String message = "";

	@Activate
	@Modified
	private void update(Map<String, String> values) {
		// A null map leaves every field unchanged.
		if (values != null) {
			this.mainSiteUrl = values.getOrDefault(KEY_MAIN_SITE, mainSiteUrl);
			this.logoutUrl = values.getOrDefault(KEY_LOGOUT, logoutUrl);
			this.language = values.getOrDefault(KEY_LANGUAGE, language);
			// Unlike the three fields above, which keep their previous value when their key is
			// missing, phase falls back to "dev" and message to an empty string on each update.
			this.phase = values.getOrDefault(KEY_PHASE, "dev");
			this.message = values.getOrDefault(KEY_MESSAGE, "");
		}
	}

	public String getMainSiteUrl() {
		return mainSiteUrl;
	}

	public String getLogoutUrl() {
		return logoutUrl;
	}

	public Locale getLocale() {
		// An empty language gives English; otherwise the value is used as a language code, so "de"
		// yields a German locale.
		return language.isEmpty() ? Locale.ENGLISH : new Locale(language);
	}

	public String getPhase() {
		return phase;
	}

	public String getMessage() {
		return message;
	}
}
