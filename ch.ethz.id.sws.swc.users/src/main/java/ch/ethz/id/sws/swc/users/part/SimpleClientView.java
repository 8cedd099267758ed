package ch.ethz.id.sws.swc.users.part;

import ch.ethz.id.sws.swc.services.user.IUser;
import ch.ethz.id.sws.swc.services.user.IUserManager;
import ch.ethz.id.sws.swc.users.msg.MessageRegistry;
import ch.ethz.id.sws.swc.users.msg.Messages;
import ch.ethz.id.sws.swc.users.scr.ConfigHandler;
import ch.ethz.id.sws.swc.users.util.UserStore;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.osgi.service.useradmin.UserAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class <code>SimpleClientView</code> provides the view for a user with specific client role.
 * 
 * 
 */
public class SimpleClientView implements IMappingView {

    private static final Logger LOG = LoggerFactory.getLogger(SimpleClientView.class);

    /**
     * Stays null in the single-table layout; setFocus relies on that to skip tab selection.
     */
    private CTabFolder tabs;
    private final TableUserRole tblUserRole;
    /**
     * Only assigned when impersonation is shown, so it may be null; subscribeUpdate checks for
     * that before refreshing.
     */
    private TableImpersonation tblImpersonation;

    /**
     * Creates a new empty table view.
     *
     * @param parent              the parent control
     * @param userManager The user manager, or <code>null</code>
     * @param configuration       the configuration
     * @param broker              the event broker
     * @param messageRegistry     the message registry
     * @param userAdmin           the user admin
     * @throws IOException when there is an error instantiating the user store (in case no user manager is provided)
     */
    public SimpleClientView(final Composite parent, final IUserManager userManager, final ConfigHandler configuration, 
        final IEventBroker broker, final MessageRegistry messageRegistry, final UserAdmin userAdmin) throws IOException {
        
        // Obtain user manager
        final IUserManager usrManager = userManager == null
            ? UserStore.createUserManager(Optional.of(messageRegistry), Optional.of(configuration)) : userManager;

        // Check whether the impersonation is allowed and needs to be displayed
        if (UserMappingPart.showImpersonation(configuration, userAdmin)) {
            // Multi-Tab view

            // Create folder view
            tabs = new CTabFolder(parent, SWT.NONE);

            // Add tab user role view
            final CTabItem tabUserRole = new CTabItem(tabs, SWT.NONE);
            // The lambda passed here receives the message bundle, so the tab title follows the
            // registry's current language rather than being fixed at construction.
            messageRegistry.register(tabUserRole::setText, msg -> msg.MultiClientView_tabUserRole);
            final Composite compUserRole = new Composite(tabs, SWT.NONE);
            // Each tab gets its own composite with a grid layout because the table classes lay
            // themselves out inside the composite they are given.
            compUserRole.setLayout(GridLayoutFactory.swtDefaults().create());
            tabUserRole.setControl(compUserRole);
            // Create and add the table user role view
            this.tblUserRole = new TableUserRole(compUserRole, usrManager, configuration, broker, messageRegistry, userAdmin);

            // Add tab impersonation view
            final CTabItem tabImpersonation = new CTabItem(tabs, SWT.NONE);
            messageRegistry.register(tabImpersonation::setText, msg -> msg.MultiClientView_tabImpersonation);
            final Composite compImpersonation = new Composite(tabs, SWT.NONE);
            compImpersonation.setLayout(GridLayoutFactory.swtDefaults().create());
            tabImpersonation.setControl(compImpersonation);
            // Create and add the table impersonation view
            this.tblImpersonation = new TableImpersonation(compImpersonation, configuration, broker, messageRegistry, usrManager);

        }
        else {
            // Create the table view for the client roles view
            this.tblUserRole = new TableUserRole(parent, usrManager, configuration, broker, messageRegistry, userAdmin);
        }

    }

    @Override
    public void subscribeUpdate(final Map<String, ?> data) {        
        // Update the selected views
        if (this.tblUserRole != null) {
            // Both tables are checked for null because which tables exist depends on the
            // configuration at construction time.
            this.tblUserRole.refresh();
        }
        if (this.tblImpersonation != null) {
            this.tblImpersonation.refresh();
        }
    }

    @Override
    public void setFocus() {
        // A new tab folder has no selection (index -1), so the first tab, the user role table, is
        // selected the first time focus arrives; a choice the user made later is kept.
        if (tabs != null && tabs.getSelectionIndex() == -1) {
            tabs.setSelection(0);
        }
    }

    /**
     * Menu action that opens the edit dialog for one user and sends a change event only when the
     * dialog is confirmed.
     */
    protected static class EditAction extends Action {

        private static final long serialVersionUID = 1L;

        final private IUser selected;
        final private IEventBroker broker;
        final private MessageRegistry messageRegistry;
        final private IUserManager userManager;
        final private ConfigHandler configuration;

        protected EditAction(final IUser selected, final IUserManager userManager, final IEventBroker broker, final Messages messages,
            final MessageRegistry messageRegistry, final ConfigHandler configuration) {
            // The label text is expected to contain one format placeholder, which is filled with
            // the key hint shown in the menu.
            super(String.format(messages.UserTableView_mnuEdit, "(Enter)")); //$NON-NLS-1$
            this.selected = selected;
            this.userManager = userManager;
            this.broker = broker;
            this.messageRegistry = messageRegistry;
            this.configuration = configuration;
        }

        @Override
        public void run() {
            final EditViewUser editDlg = this.createEditView(this.selected, this.userManager, this.messageRegistry, this.broker, this.configuration);
            // Return code 0 is the confirm button; cancelling the dialog sends no change event.
            if (editDlg.open() == Window.OK) {
                UserMappingPart.sendElementChange(this.selected, this.broker);
            }
        }

        /**
         * Kept separate and overridable so a subclass can supply a different dialog; it uses the
         * active shell of the current display, so it must run on the UI thread.
         */
        protected EditViewUser createEditView(final IUser selected, final IUserManager userManager, final MessageRegistry messageRegistry,
            final IEventBroker broker, final ConfigHandler configuration) {
            return new EditViewUser(Display.getCurrent().getActiveShell(), selected, userManager, messageRegistry, broker, configuration);
        }

    }

    /**
     * The class <code>DeleteAction</code> is a specific action to delete objects.
     *
     */
    final protected static class DeleteAction extends Action {

        private static final long serialVersionUID = 1L;

        final private IUser selected;
        final private IEventBroker broker;
        final private Messages messages;
        final private IUserManager userManager;

        protected DeleteAction(final IUser selected, final IEventBroker broker, final Messages messages, final IUserManager userManager) {
            super(String.format(messages.UserTableView_mnuDel, "(Delete)")); //$NON-NLS-1$
            this.selected = selected;
            this.broker = broker;
            this.messages = messages;
            this.userManager = userManager;
        }

        @Override
        public void run() {
            // Nothing is deleted and no event is sent unless the user confirms the dialog, which
            // names the user.
            if (MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), this.messages.UserTableView_delTitle,
                String.format(this.messages.UserTableView_delMsg, this.selected.getUserName()))) {
                try {
                    userManager.delete(this.selected);
                }
                catch (final IOException exc) {
                    // A failed delete is only logged, and the change event below is still sent so
                    // listeners reload whatever state the manager now holds.
                    LOG.error("Error encountered while deleting a user!", exc); //$NON-NLS-1$
                }
                UserMappingPart.sendElementChange(this.selected, this.broker);
            }

        }

    } // DeleteAction

}
