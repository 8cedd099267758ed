package ch.ethz.id.sws.swc.jpa.util;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.persistence.config.PersistenceUnitProperties;
import org.eclipse.persistence.jpa.PersistenceProvider;
import org.osgi.service.cm.ConfigurationException;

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
	public static final String JDBC_NAME_DRIVER = "jakarta.persistence.jdbc.driver";
	
	/**
	 * The name of the property, which is used in the hibernate persistence xml file to place the jdbc url.
	 */
	public static final String JDBC_NAME_URL = "jakarta.persistence.jdbc.url";
	
	/**
	 * The name of the property, which is used in the hibernate persistence xml file to place the jdbc user name.
	 */
	public static final String JDBC_NAME_USER = "jakarta.persistence.jdbc.user";
	
	/**
	 * The name of the property, which is used in the hibernate persistence xml file to place the jdbc password.
	 */
	public static final String JDBC_NAME_PW = "jakarta.persistence.jdbc.password";
	
	private EntityManagerFactory entityManagerFactory;
	
	/**
	 * Sets up the entity manager factory of a persistence unit from the JDBC configuration. The class loader is the
	 * one of the bundle that holds <code>META-INF/persistence.xml</code>, the entities and (by import) the JDBC
	 * driver. A factory set up before is closed first. Without a JDBC URL no factory is set up and the handler stays
	 * uninitialized.
	 * 
	 * @param unitName		The name of the persistence unit
	 * @param jdbcPropMap	The configuration holding the JDBC properties
	 * @param classLoader	The class loader of the persistence unit
	 * 
	 * @throws ConfigurationException	Thrown, if no factory can be set up from the configuration
	 */
	protected void processToEntityManager(String unitName, Map<String, String> jdbcPropMap, ClassLoader classLoader)
	throws ConfigurationException {
		closeEntityManagerFactory();
		if (jdbcPropMap.get(JDBC_NAME_URL) == null) {
			return;
		}
		try {
			Map<String, Object> properties = new HashMap<>(getJDBCConfig(jdbcPropMap));
			properties.put(PersistenceUnitProperties.CLASSLOADER, classLoader);
			entityManagerFactory = new PersistenceProvider().createEntityManagerFactory(unitName, properties);
		}
		catch (RuntimeException exc) {
			throw new ConfigurationException(null, exc.getMessage(), exc);
		}
		if (entityManagerFactory == null) {
			throw new ConfigurationException(null, "persistence unit " + unitName + " not found");
		}
	}
	
	/**
	 * Closes the entity manager factory, if one is set up.
	 */
	protected void closeEntityManagerFactory() {
		if (entityManagerFactory != null) {
			entityManagerFactory.close();
			entityManagerFactory = null;
		}
	}
	
	public boolean isInitialized() {
		return entityManagerFactory != null;
	}
	
	public EntityManager createEntityManager() {
		return entityManagerFactory.createEntityManager();
	}
	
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
