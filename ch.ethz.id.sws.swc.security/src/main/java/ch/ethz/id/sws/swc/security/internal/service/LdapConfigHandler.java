/*
 * Receives the configuration for the ethz.swc.security.ldap PID and passes it to LdapConfigHelper.
 */
package ch.ethz.id.sws.swc.security.internal.service;

import java.util.Dictionary;

import org.osgi.service.cm.ConfigurationException;
import org.osgi.service.cm.ManagedService;
import org.osgi.service.component.annotations.Component;

@Component(immediate = true, service = { LdapConfigHandler.class,
		ManagedService.class }, configurationPid = LdapConfigHandler.CONFIG_PID)
public class LdapConfigHandler implements ManagedService {

	protected static final String CONFIG_PID = "ethz.swc.security.ldap";

	@Override
	public void updated(Dictionary<String, ?> values) throws ConfigurationException {
		// A null dictionary means no configuration exists, so the values stored earlier stay in
		// place.
		if (values != null)
			LdapConfigHelper.INSTANCE.setValues(values);
	}

}
