/*
 * Creates a tab folder with a user-client tab and a client-role tab, each holding its table in its
 * own grid composite. An impersonation tab is added only when UserMappingPart.showImpersonation
 * allows it. Tab titles are registered with the message registry rather than set directly. Update
 * calls refresh each table that exists, whatever data is passed, and setFocus selects the first
 * tab when none is selected.
 */
package ch.ethz.id.sws.swc.users.part;

import ch.ethz.id.sws.swc.services.user.IMultiClientUserManager;
import ch.ethz.id.sws.swc.users.msg.MessageRegistry;
import ch.ethz.id.sws.swc.users.scr.ConfigHandler;

import java.util.Map;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.osgi.service.useradmin.UserAdmin;

/**
 * Tabbed view with user-client and client-role tables, plus an impersonation tab when allowed.
 */
public class MultiClientView implements IMappingView {

	private final TableUserClient tblUserClient;
	private final TableClientRole tblClientRole;
	/**
	 * Not final: assigned only when the impersonation tab is created, else null.
	 */
	private TableImpersonation tblImpersonation;
	private final CTabFolder tabs;

	
	public MultiClientView(Composite parent, IMultiClientUserManager userManager, ConfigHandler configuration, 
			IEventBroker broker, MessageRegistry messageRegistry, UserAdmin userAdmin) {
		// Tabs are indexed in creation order: user-client at 0, client-role at 1, and
		// impersonation at 2 when present.
		this.tabs = new CTabFolder(parent, SWT.NONE);
		CTabItem tabUserClient = new CTabItem(tabs, SWT.NONE);
		messageRegistry.register(tabUserClient::setText, m->m.MultiClientView_tabUserClient);
		Composite compUserClient = new Composite(tabs, SWT.NONE);
		compUserClient.setLayout(GridLayoutFactory.swtDefaults().create());
		tabUserClient.setControl(compUserClient);
		this.tblUserClient = new TableUserClient(compUserClient, configuration, broker, messageRegistry, userManager);
		CTabItem tabClientRole = new CTabItem(tabs, SWT.NONE);
		messageRegistry.register(tabClientRole::setText, m->m.MultiClientView_tabClientRole);
		Composite compClientRole = new Composite(tabs, SWT.NONE);
		compClientRole.setLayout(GridLayoutFactory.swtDefaults().create());
		tabClientRole.setControl(compClientRole);
		this.tblClientRole = new TableClientRole(compClientRole, configuration, broker, messageRegistry, userManager);
		if(UserMappingPart.showImpersonation(configuration, userAdmin)) {
			CTabItem tabImpersonation = new CTabItem(tabs, SWT.NONE);
			messageRegistry.register(tabImpersonation::setText, m->m.MultiClientView_tabImpersonation);
			Composite compImpersonation = new Composite(tabs, SWT.NONE);
			compImpersonation.setLayout(GridLayoutFactory.swtDefaults().create());
			tabImpersonation.setControl(compImpersonation);
			this.tblImpersonation = new TableImpersonation(compImpersonation, configuration, broker, messageRegistry, userManager);
		}
	}
	
	@Override
	public void setFocus() {
		// Index -1 means no tab is selected yet, as right after construction; index 0 is then the
		// user-client tab.
		if(tabs.getSelectionIndex() == -1) {
			tabs.setSelection(0);
		}
	}
	
	@Override
	public void subscribeUpdate(Map<String, ?> data) {
		// The data map is ignored; each existing table reloads completely.
		if(tblUserClient != null) {
			tblUserClient.refresh();
		}
		if(tblClientRole != null) {
			tblClientRole.refresh();
		}
		// Null when the impersonation tab was not created.
		if(tblImpersonation != null) {
			tblImpersonation.refresh();
		}
	}
}
