/*
 * Test helper that runs a start script and returns the JNDI settings (provider URL, service
 * account principal and credentials) for the LDAP configuration. It throws when the script exits
 * with a non-zero code.
 */
package ch.ethz.id.sws.swc.security;

import java.util.Hashtable;

/** Starts the project's slapd (servers/ldap/start, idempotent) and gives the settings of PID ethz.swc.security.ldap. */
public final class TestLdap {

	private TestLdap() {
	}

	public static Hashtable<String, Object> start() throws Exception {
		Process process = new ProcessBuilder("../servers/ldap/start").inheritIO().start();
		if (process.waitFor() != 0) {
			throw new IllegalStateException("servers/ldap/start failed");
		}
		// The port comes from the LDAP_PORT environment variable, and is 10389 when it is unset.
		String port = System.getenv().getOrDefault("LDAP_PORT", "10389");
		Hashtable<String, Object> values = new Hashtable<>();
		values.put("java.naming.provider.url", "ldap://localhost:" + port);
		values.put("java.naming.security.principal", "cn=service_account,ou=admins,ou=nethz,ou=id,ou=auth,o=ethz,c=ch");
		values.put("java.naming.security.credentials", "service-secret");
		return values;
	}
}
