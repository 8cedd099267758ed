/*
 * Creates people lookup dialogs for callers of the people lookup service, using the message
 * registry and active shell injected into this helper.
 */
package ch.ethz.id.sws.swc.people.ldap.dialog;

import ch.ethz.id.sws.swc.people.ldap.MessageRegistry;
import ch.ethz.id.sws.swc.services.IPeopleLookup;
import ch.ethz.id.sws.swc.services.util.IPeopleLookupDialog;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

/**
 * {@link PeopleLookup} helper. To be exposed in SWC services.
 * 
 */
public class PeopleLookupHelper implements IPeopleLookup {

	@Inject
	private MessageRegistry messageRegistry;

	@Inject
	@Named(IServiceConstants.ACTIVE_SHELL)
	private Shell shell;

	/**
	 * Each call returns a new dialog that is not yet open; the given filters are added to every
	 * LDAP search that dialog runs.
	 */
	@Override
	public IPeopleLookupDialog createLookup(String... filters) {
		return new PeopleLookup(shell, messageRegistry, filters);
	}
}
