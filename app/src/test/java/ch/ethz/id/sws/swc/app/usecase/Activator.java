/*
 * Wires the test use case into the framework: start registers five services, each without
 * properties, and opens a tracker that fills the permission's group once a UserAdmin service is
 * present. The after-login action appends to loggedIn and the end point reads it, so the end point
 * lists users in login order. stop relies on the tracker that start created, so start must run
 * first.
 */
package ch.ethz.id.sws.swc.app.usecase;

import ch.ethz.id.sws.swc.core.menu.MenuContainer;
import ch.ethz.id.sws.swc.core.menu.MenuItem;
import ch.ethz.id.sws.swc.core.parts.PartConfiguration;
import ch.ethz.id.sws.swc.core.util.PermissionsHelper;
import ch.ethz.id.sws.swc.core.util.UserAdminHelper;
import ch.ethz.id.sws.swc.services.IAfterLoginAction;
import ch.ethz.id.sws.swc.services.IAuthorizationGroup;
import ch.ethz.id.sws.swc.services.IAuthorizationGroups;
import ch.ethz.id.sws.swc.services.IEndPoint;
import ch.ethz.id.sws.swc.services.IMenuItem;
import ch.ethz.id.sws.swc.services.IPartConfiguration;
import ch.ethz.id.sws.swc.services.IPermissionEntry;
import ch.ethz.id.sws.swc.services.IPermissions;
import ch.ethz.id.sws.swc.services.IUseCase;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.rap.rwt.service.ServiceHandler;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.service.useradmin.Role;
import org.osgi.service.useradmin.UserAdmin;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Test bundle of the web tests (WebApp builds it from this package): what a use-case bundle registers. A use
 * case whose menu and part (see fragment.e4xmi) need its permission, which the people of VIEWERS hold; an
 * after-login action that notes each user; an end point "usecase" that answers the noted users, one a line; the
 * authorization group "Testers".
 */
public class Activator implements BundleActivator, IPermissions {

	static final List<String> VIEWERS = List.of("jdoe", "mmuster");
	private static final IPermissionEntry VIEW = PermissionsHelper.createPermission("view", "See the test use case",
			Activator.class);
	private static final IAuthorizationGroup TESTERS = UserAdminHelper.createAuthorizationGroup("Testers", 1);
	/**
	 * Copy-on-write because the after-login action appends to it while the end point's handler
	 * iterates it, possibly on other threads; each iteration sees a snapshot without any lock.
	 */
	private final List<String> loggedIn = new CopyOnWriteArrayList<>();
	private ServiceTracker<UserAdmin, UserAdmin> userAdmin;

	@Override
	public void start(BundleContext context) {
		IUseCase useCase = new IUseCase() {
			@Override
			public IMenuItem getMenu() {
				// VIEW is set on the outer container and on the Hello item; neither the More
				// container nor its Hello again item sets one of its own.
				return new MenuContainer("Test case", 1)
						.add(new MenuItem("Hello").setHandler(HelloHandler.class).setPermission(VIEW))
						.add(new MenuContainer("More").add(new MenuItem("Hello again").setHandler(HelloHandler.class)))
						.setPermission(VIEW);
			}

			@Override
			public Collection<IPartConfiguration> getPartConfigurations() {
				return List.of(new PartConfiguration("ch.ethz.id.sws.swc.app.usecase.part", 1, VIEW));
			}
		};
		context.registerService(IUseCase.class, useCase, null);
		context.registerService(IPermissions.class, this, null);
		IAuthorizationGroups groups = () -> List.of(TESTERS);
		context.registerService(IAuthorizationGroups.class, groups, null);
		context.registerService(IAfterLoginAction.class, new IAfterLoginAction() {
			@Override
			public boolean execute(String user, Optional<String> mail, Optional<String> name) {
				// CopyOnWriteArrayList.add always returns true, so the action always reports
				// success, and a user who logs in twice is listed twice.
				return loggedIn.add(user);
			}

			@Override
			public String getDescription() {
				return "notes the user";
			}
		}, null);
		// Joins without a trailing newline: after jdoe and then mmuster log in, the body is jdoe,
		// a newline, mmuster; before any login it is empty.
		ServiceHandler handler = (request, response) -> response.getWriter().write(String.join("\n", loggedIn));
		context.registerService(IEndPoint.class, new IEndPoint() {
			@Override
			public String getId() {
				return "usecase";
			}

			@Override
			public ServiceHandler getEndpointHandler() {
				return handler;
			}
		}, null);
		userAdmin = new ServiceTracker<>(context, UserAdmin.class, null) {
			@Override
			public UserAdmin addingService(org.osgi.framework.ServiceReference<UserAdmin> reference) {
				UserAdmin admin = super.addingService(reference);
				// The group takes VIEW's permission name as its name; the role returned here is
				// not used.
				admin.createRole(VIEW.getPermissionName(), Role.GROUP);
				VIEWERS.forEach(user -> UserAdminHelper.addMemberToGroup(admin, VIEW.getPermissionName(), user));
				return admin;
			}
		};
		// Without open, addingService never runs and nobody joins the group; a UserAdmin that is
		// already registered is handled during this call.
		userAdmin.open();
	}

	@Override
	public void stop(BundleContext context) {
		userAdmin.close();
	}

	@Override
	public IPermissionEntry[] getPermissions() {
		return new IPermissionEntry[] { VIEW };
	}
}
