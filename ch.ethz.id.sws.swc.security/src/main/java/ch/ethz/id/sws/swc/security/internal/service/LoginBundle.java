/*
 * Each call builds a new JAAS login context named "LDAP" from the jaas_config.txt entry inside
 * this bundle.
 */
package ch.ethz.id.sws.swc.security.internal.service;

import ch.ethz.id.sws.swc.security.Activator;
import ch.ethz.id.sws.swc.services.ILoginBundle;

import java.net.URL;

import org.eclipse.equinox.security.auth.ILoginContext;
import org.eclipse.equinox.security.auth.LoginContextFactory;
import org.osgi.service.component.annotations.Component;

@Component
public class LoginBundle implements ILoginBundle {

	@Override
	public ILoginContext createContext() {
		final URL configUrl = Activator.getBundle().getEntry("jaas_config.txt");
		return LoginContextFactory.createContext("LDAP", configUrl);
	}

}
