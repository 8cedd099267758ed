/*
 * Builds the user mapping part's content. At creation it picks one of three views from the
 * configuration and the optional user manager, then forwards focus requests and data-update events
 * to that view. The view is held in a single field that stays null when reading the user store
 * fails, and every later call checks for that. Changes are broadcast through the event broker on
 * one topic, so any code holding a broker can make the open view refresh by calling
 * sendElementChange.
 */
package ch.ethz.id.sws.swc.users.part;

import ch.ethz.id.sws.swc.core.util.PermissionsHelper;
import ch.ethz.id.sws.swc.services.user.IMultiClientUserManager;
import ch.ethz.id.sws.swc.services.user.IUser;
import ch.ethz.id.sws.swc.services.user.IUserManager;
import ch.ethz.id.sws.swc.users.Permissions;
import ch.ethz.id.sws.swc.users.msg.MessageRegistry;
import ch.ethz.id.sws.swc.users.scr.ConfigHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.swt.widgets.Composite;
import org.osgi.service.useradmin.UserAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserMappingPart {

    private static final Logger LOG = LoggerFactory.getLogger(UserMappingPart.class);

    public static final String PART_ID = "ch.ethz.id.sws.swc.users.part";

    /** Contains the {@link Map} with the changed element of type {@link IUser} */
    public static final String DATA_UPDATE = "swc/users/update/data";


    /**
     * Field injection happens before the PostConstruct method runs, so broker and messageRegistry
     * are already set when create builds the views.
     */
    @Inject
    private IEventBroker broker;

    @Inject
    private MessageRegistry messageRegistry;

    private IMappingView mappingView;

    /**
     * Runs once after injection. An IOException from building a view is only logged, which leaves
     * mappingView null and the part without a view.
     */
    @PostConstruct
    public void create(Composite parent, ConfigHandler configuration, UserAdmin userAdmin,
            @Optional IUserManager userManager) {
        try {
            mappingView = createMappingView(parent, configuration, userAdmin, userManager);
        } catch (IOException exc) {
            LOG.error("Unable to read the data from the UserStore!", exc);
        }
    }

    private IMappingView createMappingView(Composite parent, ConfigHandler configuration, UserAdmin userAdmin,
            IUserManager userManager) throws IOException {
        IMappingView view;
        // The multi-client views need both the configuration flag and a manager that implements
        // IMultiClientUserManager. A null userManager fails the instanceof check and reaches
        // SimpleClientView as null.
        if (configuration.isMultiClient() && userManager instanceof IMultiClientUserManager) {
            if (showImpersonationOnly((IMultiClientUserManager) userManager)) {
                view = new ImpersonationView(parent, (IMultiClientUserManager) userManager, //
                        configuration, broker, messageRegistry, userAdmin);
            } else {
                view = new MultiClientView(parent, (IMultiClientUserManager) userManager, //
                        configuration, broker, messageRegistry, userAdmin);
            }
        } else {
            view = new SimpleClientView(parent, userManager, configuration, broker, messageRegistry, userAdmin);
        }
        return view;
    }

    /**
     * A multi-client manager with no column specs has nothing to map, so only the impersonation
     * view is shown.
     */
    private boolean showImpersonationOnly(IMultiClientUserManager userManager) {
        if (userManager.getColumnSpecs().length == 0)
            return true;
        return false;
    }


    @Focus
    public void setFocus() {
        // Nothing to focus if create failed to build the view.
        if (mappingView != null) {
            mappingView.setFocus();
        }
    }

    /**
     * Optional lets injection succeed while no event exists yet. Afterwards the method is called
     * on the UI thread for each event on DATA_UPDATE, including those posted by sendElementChange.
     */
    @Inject
    @Optional
    private void subscribeUpdate(@UIEventTopic(DATA_UPDATE) Map<String, ?> data) {
        if (mappingView != null) {
            mappingView.subscribeUpdate(data);
        }
    }

    /** Send a data update */
    public static void sendElementChange(IUser selected, IEventBroker broker) {
        // The changed user is stored under the key "changed", and receivers get this map through
        // subscribeUpdate. post delivers the event asynchronously.
        Map<String, IUser> data = new HashMap<>();
        data.put("changed", selected);
        broker.post(DATA_UPDATE, data);
    }

    /** Returns true, if the deputy option is enabled and the logged-in user has permissions to use it */
    static boolean showImpersonation(ConfigHandler configuration, UserAdmin userAdmin) {
        // Because of the short-circuit and, the permission check only runs when the deputy option
        // is enabled.
        if (configuration.isDeputyEnabled()
                && PermissionsHelper.checkPermission(userAdmin, Permissions.PERMISSION_DEPUTY.getPermissionName())) {
            return true;
        }
        return false;
    }

}
