package ch.ethz.id.sws.swc.jpa.util;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractJDBCDataHandler {
	
	// -------------------------------------------------------------------------
	// names of the JDBC properties as compliant in JPA
	// -------------------------------------------------------------------------
	
	/**
	 * PID of the standard configuration, which is used for all data configurations.
	 */
	public static final String DFT_CONFIG_PID = "ethz.swc.data.jdbc";
	
	/**
	 * The name of the property, which is used in the hibernate persistence xml file to place the jdbc driver.
	 */
	public static final String JDBC_NAME_DRIVER = "javax.persistence.jdbc.driver";
	
	/**
	 * The name of the property, which is used in the hibernate persistence xml file to place the jdbc url.
	 */
	public static final String JDBC_NAME_URL = "javax.persistence.jdbc.url";
	
	/**
	 * The name of the property, which is used in the hibernate persistence xml file to place the jdbc user name.
	 */
	public static final String JDBC_NAME_USER = "javax.persistence.jdbc.user";
	
	/**
	 * The name of the property, which is used in the hibernate persistence xml file to place the jdbc password.
	 */
	public static final String JDBC_NAME_PW = "javax.persistence.jdbc.password";
	
	/**
	 * Returns the JDBC configuration for execution for using Hibernate native API. We store only the relevant
	 * information for setting up the JPA connection. This means the information is limited to
	 * 
	 * <ul>
	 * 	<li>JPA JDBC driver</li>
	 * 	<li>JPA JDBC DB URL</li>
	 * 	<li>JPA JDBC DB user</li>
	 * 	<li>JPA JDBC DB password (optionally encrypted)</li>
	 * </ul>
	 * 
	 * @param jdbcPropMap	The properties, which should be mapped to the JDBC hibernate mapping.
	 * 
	 * @return Map of JDBC Hibernate properties
	 */
	protected Map<String, String> getJDBCConfig(Map<String, String> jdbcPropMap) {
		
		// A fresh map is built, so the caller's map is never modified and any other properties it
		// holds are dropped.
		Map<String, String> jdbcConfig = new HashMap<>();
		
		// Missing driver, URL or user entries are copied as null values rather than left out, so
		// the returned map always holds all four keys.
		jdbcConfig.put(JDBC_NAME_DRIVER,   jdbcPropMap.get(JDBC_NAME_DRIVER));
		jdbcConfig.put(JDBC_NAME_URL,      jdbcPropMap.get(JDBC_NAME_URL));
		jdbcConfig.put(JDBC_NAME_USER,     jdbcPropMap.get(JDBC_NAME_USER));
		
		// A missing password becomes an empty string so the encryption check never receives null.
		String dbPassword = jdbcPropMap.getOrDefault(JDBC_NAME_PW, "");
		
		// the password may be stored encrypted or in plain text in the configuration
		jdbcConfig.put(JDBC_NAME_PW, getPassChecked(dbPassword));
		
		return jdbcConfig;
	}
	
	/*
	 * Returns the password of the database - if the password is encrypted, the decrypted password is returned. If
	 * not, the unencrypted password will be returned.
	 */
	private String getPassChecked(String pw) {
		// An encrypted password carries a five-character prefix that is stripped before
		// decryption; shorter values must be rejected by isEncrypted first or substring fails.
		return Encryptor.isEncrypted(pw) ? Encryptor.decrypt(pw.substring(5)) : pw;
	}
	
}
