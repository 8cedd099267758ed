/*
 * Holds the single ILoginBundle service bound by Declarative Services and hands it out as an
 * Optional.
 */
package ch.ethz.id.sws.swc.core.internal.services;

import ch.ethz.id.sws.swc.services.ILoginBundle;

import java.util.Optional;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

@Component(service = LoginBundleManager.class)
public class LoginBundleManager {

	private ILoginBundle loginBundle;

	/**
	 * Mandatory and dynamic: the component needs a bundle to activate, and later replacement
	 * happens on the live instance through set and unset.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY,
			policy = ReferencePolicy.DYNAMIC)
	public void setLoginBundle(ILoginBundle loginBundle) {
		this.loginBundle = loginBundle;
	}

	public void unsetLoginBundle(ILoginBundle loginBundle) {
		// Clears the field only if it still holds this bundle: a replacement is bound before the
		// old one is unbound.
		if (this.loginBundle == loginBundle) {
			this.loginBundle = null;
		}
	}

	/**
	 * Returns the ILoginBundle
	 * 
	 * @return Optional.ofNullable(loginBundle)
	 */
	public Optional<ILoginBundle> getLoginBundle() {
		return Optional.ofNullable(loginBundle);
	}

}
