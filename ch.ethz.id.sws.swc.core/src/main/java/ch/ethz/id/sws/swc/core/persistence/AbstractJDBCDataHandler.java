/*
 * Copies the four standard JPA JDBC connection properties out of a larger configuration map into a
 * new map for subclasses to use.
 */
package ch.ethz.id.sws.swc.core.persistence;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractJDBCDataHandler {
    public final static String DFT_CONFIG_PID   = "ethz.swc.data.jdbc";
    
    public final static String JDBC_NAME_DRIVER  = "javax.persistence.jdbc.driver";
    public final static String JDBC_NAME_URL     = "javax.persistence.jdbc.url";
    public final static String JDBC_NAME_USER    = "javax.persistence.jdbc.user";
    public final static String JDBC_NAME_PW      = "javax.persistence.jdbc.password";

    /**
     * The result always holds all four keys and ignores any other input entries; a null input map
     * throws NullPointerException.
     */
    protected Map<String,String> getJDBCConfig (Map<String, String> values) {
    	Map<String,String> out = new HashMap<>();
    	out.put(JDBC_NAME_DRIVER, values.get(JDBC_NAME_DRIVER));		
		out.put(JDBC_NAME_URL,    values.get(JDBC_NAME_URL));		
		out.put(JDBC_NAME_USER,   values.get(JDBC_NAME_USER));		
		// Unlike driver, URL and user, which map to null when missing, an absent password becomes
		// an empty string.
		out.put(JDBC_NAME_PW,     values.getOrDefault(JDBC_NAME_PW, ""));		
		return out;
    }
}
