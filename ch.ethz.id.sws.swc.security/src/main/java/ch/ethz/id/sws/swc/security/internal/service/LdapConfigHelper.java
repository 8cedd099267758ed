/*
 * Keeps the LDAP principal, credentials and provider URL from configuration, and builds JNDI
 * environments for simple LDAP binds from them.
 */
package ch.ethz.id.sws.swc.security.internal.service;

import java.util.Arrays;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.stream.Collectors;

public enum LdapConfigHelper {

	INSTANCE;

	private String principal;
	private String credentials;
	private String url;

	public void setValues(Dictionary<String, ?> values) {
		// A null dictionary becomes an empty one, so all three fields end up as empty strings.
		final Dictionary<String, ?> checkedValues = values == null ? new Hashtable<>() : values;
		this.principal = getChecked("java.naming.security.principal", checkedValues);
		this.credentials = getChecked("java.naming.security.credentials", checkedValues);
		this.url = getUrls("java.naming.provider.url", checkedValues);
	}

	private String getChecked(String key, Dictionary<String, ?> values) {
		final Object value = values.get(key);
		// Missing keys give an empty string, while a value that is not a String throws
		// ClassCastException.
		return value == null ? "" : (String) value;
	}

	private String getUrls(String key, Dictionary<String, ?> values) {
		final Object value = values.get(key);
		if (value instanceof String[])
			return Arrays.stream((String[]) value).collect(Collectors.joining(" "));
		return value == null ? "" : (String) value;
	}

	/**
	 * setValues must run first, because Hashtable rejects the null fields with a
	 * NullPointerException.
	 */
	public Hashtable<String, String> getLdapConfig() {
		Hashtable<String, String> out = new Hashtable<>();
		out.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
		out.put("java.naming.security.authentication", "simple");
		out.put("java.naming.provider.url", this.url);
		out.put("java.naming.security.principal", this.principal);
		out.put("java.naming.security.credentials", this.credentials);
		return out;
	}

}
