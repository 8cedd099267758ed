/*
 * Registers every available after-login action with the shared AfterLoginHelper list as each
 * service appears, and removes it when it goes, so readers of that list see the current set.
 */
package ch.ethz.id.sws.swc.security.internal.service;

import ch.ethz.id.sws.swc.services.IAfterLoginAction;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

@Component
public class AfterLoginHandler {

	@Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
	public void setAfterLoginAction(IAfterLoginAction afterLoginAction) {
		AfterLoginHelper.INSTANCE.add(afterLoginAction);
	}

	/**
	 * Dynamic unbind callback paired with setAfterLoginAction; it takes the same action back out
	 * of the list.
	 */
	public void unsetAfterLoginAction(IAfterLoginAction afterLoginAction) {
		AfterLoginHelper.INSTANCE.remove(afterLoginAction);
	}

}
