/*
 * Handles the add-user command along one of three paths chosen in execute. When a people lookup
 * service is present and enabled in the configuration, the person picked in the lookup dialog is
 * saved at once through a user manager built from UserStore. Otherwise a multi-client or a default
 * edit dialog is opened for a new user. In this class only the lookup path posts the change event
 * itself, so the open mapping part refreshes. Failures to read or write the user store are logged
 * and show no dialog.
 */
package ch.ethz.id.sws.swc.users.scr;

import ch.ethz.id.sws.swc.services.IPeopleLookup;
import ch.ethz.id.sws.swc.services.ISWCHandler;
import ch.ethz.id.sws.swc.services.user.IMultiClientUserManager;
import ch.ethz.id.sws.swc.services.user.IUserManager;
import ch.ethz.id.sws.swc.services.util.IPeopleLookupDialog;
import ch.ethz.id.sws.swc.users.model.User;
import ch.ethz.id.sws.swc.users.msg.MessageRegistry;
import ch.ethz.id.sws.swc.users.msg.Messages;
import ch.ethz.id.sws.swc.users.part.EditViewMultiClientUser;
import ch.ethz.id.sws.swc.users.part.EditViewUser;
import ch.ethz.id.sws.swc.users.part.UserMappingPart;
import ch.ethz.id.sws.swc.users.util.UserStore;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Add a new user
 *
 */
public class AddUserHandler implements ISWCHandler {

    private static final Logger LOG = LoggerFactory.getLogger(AddUserHandler.class);

    @Inject
    private IEventBroker broker;

    @Inject
    private MessageRegistry messageRegistry;

    /**
     * This field is declared as IUserManager and is optional, so it may be null. createMultiClient
     * only uses it when it is an IMultiClientUserManager.
     */
    @Inject
    @Optional
    private IUserManager multiClientUserManager;


    @Execute
    public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell, ConfigHandler configuration,
            @Optional IPeopleLookup peopleLookup) {
        // The lookup path needs both the service and the config flag, and it wins even when
        // multi-client is configured. The combined filter string from getLookupFilters is passed
        // as a one-element array.
        if (peopleLookup != null && configuration.getPeopleLookup()) {
            IPeopleLookupDialog dialog = peopleLookup.createLookup(new String[] { configuration.getLookupFilters() });
            // Cancelling the dialog saves nothing and shows no message.
            if (dialog.open() == IDialogConstants.OK_ID) {
                try {
                    Messages messages = messageRegistry.getMessages();
                    User user = User.adapt(dialog.getSelectedPerson());
                    UserStore.createUserManager(java.util.Optional.of(messageRegistry),
                            java.util.Optional.of(configuration)).save(user);
                    // The event is sent only after save returned, so a failed save posts no event
                    // and shows no success message.
                    UserMappingPart.sendElementChange(user, broker);

                    MessageDialog.openInformation(shell, messages.AddUserHandler_title, //
                            String.format(messages.AddUserHandler_msgSuccess, dialog.getSelectedPerson().toString()));
                } catch (IOException exc) {
                    LOG.error("Unable to store the selected user in the users.csv file!", exc);
                }
            }
        } else if (configuration.isMultiClient()) {
            createMultiClient(shell, configuration);
        } else {
            createDft(shell, configuration);
        }
    }

    /**
     * The manager is created before the dialog. If that throws, the error is logged and no dialog
     * opens.
     */
    private void createDft(Shell shell, ConfigHandler configuration) {
        try {
            EditViewUser dialog = new EditViewUser(shell, new User(), //
                    UserStore.createUserManager(java.util.Optional.of(messageRegistry),
                            java.util.Optional.of(configuration)),
                    messageRegistry, broker, configuration);
            dialog.open();
        } catch (IOException exc) {
            LOG.error("Unable to create the UserManager from the users.csv file!", exc);
        }
    }

    private void createMultiClient(Shell shell, ConfigHandler configuration) {
        // If the injected manager is missing or not multi-client, nothing happens and nothing is
        // logged.
        if (multiClientUserManager instanceof IMultiClientUserManager) {
            EditViewMultiClientUser dialog = new EditViewMultiClientUser(shell, //
                    multiClientUserManager.create(), (IMultiClientUserManager) multiClientUserManager,
                    messageRegistry, broker, configuration);
            dialog.open();
        }
    }

    @CanExecute
    public boolean canExecute() {
        return true;
    }


}
