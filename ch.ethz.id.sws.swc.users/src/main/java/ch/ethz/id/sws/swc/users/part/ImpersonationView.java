/*
 * Builds either the impersonation table or a localized notice in the given parent. The choice is
 * made once, at construction, by UserMappingPart.showImpersonation from the configuration and the
 * UserAdmin service. Later update calls refresh the table when it exists and otherwise do nothing.
 */
package ch.ethz.id.sws.swc.users.part;

import ch.ethz.id.sws.swc.services.user.IMultiClientUserManager;
import ch.ethz.id.sws.swc.users.msg.MessageRegistry;
import ch.ethz.id.sws.swc.users.scr.ConfigHandler;

import java.util.Map;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.osgi.service.useradmin.UserAdmin;

/**
 * Shows the impersonation table if showImpersonation allows it, otherwise a message label.
 */
public class ImpersonationView implements IMappingView{

	/**
	 * Null when impersonation is not shown, so refreshes are skipped.
	 */
	private TableImpersonation tblImpersonation;

	public ImpersonationView(Composite parent, IMultiClientUserManager userManager, ConfigHandler configuration, IEventBroker broker, 
			MessageRegistry messageRegistry, UserAdmin userAdmin) {
		if(UserMappingPart.showImpersonation(configuration, userAdmin)) {
			this.tblImpersonation = showImpersonation(parent, configuration, broker, messageRegistry, userManager);
		} else {
			showMsg(parent, messageRegistry);
		}
	}

	private void showMsg(Composite parent, MessageRegistry messageRegistry) {
		Composite container = new Composite(parent, SWT.NONE);
		// Margins of 30 pixels on the left and 12 on top indent the notice.
		container.setLayout(GridLayoutFactory.swtDefaults().extendedMargins(30, 0, 12, 0).create());
		Label label = new Label(container, SWT.NONE);
		// The label's setter is registered together with a selector for the notice text, so the
		// registry supplies the localized string.
		messageRegistry.register(label::setText, msg->msg.ImpersonationView_nothing);
	}

	private TableImpersonation showImpersonation(Composite parent, ConfigHandler configuration, IEventBroker broker,
			MessageRegistry messageRegistry, IMultiClientUserManager userManager) {
		// The table gets its own composite inside a container that has a default grid layout.
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(GridLayoutFactory.swtDefaults().create());
		return new TableImpersonation(new Composite(container, SWT.NONE), configuration, broker, messageRegistry, userManager);
	}

	@Override
	public void subscribeUpdate(Map<String, ?> data) {
		if(tblImpersonation != null) {
			tblImpersonation.refresh();
		}
	}

	@Override
	public void setFocus() {
		// not needed
	}
}
