/*
 * Serves as an in-memory user store for the multi-client administration, holding two fixed roles,
 * the seeded clients and the users in lists guarded by the instance lock. Edits arrive through the
 * columns of getColumnSpecs: their setters change a User in place, and their editing support calls
 * the manager's save. Each save or delete then rewrites the whole file from the lists, which are
 * never read back from it. The list getters hand out copies, so membership changes only through
 * save and delete.
 */
package ch.ethz.id.sws.swc.app.usecase;

import ch.ethz.id.sws.swc.core.edit.support.TextFieldEditingSupport;
import ch.ethz.id.sws.swc.core.util.TableViewerColumnFactory;
import ch.ethz.id.sws.swc.services.user.IClient;
import ch.ethz.id.sws.swc.services.user.IColumnFactory;
import ch.ethz.id.sws.swc.services.user.IMultiClientUser;
import ch.ethz.id.sws.swc.services.user.IMultiClientUserManager;
import ch.ethz.id.sws.swc.services.user.IRole;
import ch.ethz.id.sws.swc.services.user.IUser;
import ch.ethz.id.sws.swc.services.user.IUserManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * The multi-client user manager an application hands in: a DS component (OSGI-INF/multiclient.xml) that is active
 * only while its configuration exists. Users, clients and roles are kept in memory; each save writes them all to
 * multiclient.txt in the working directory, a line a user ("user NAME;REAL NAME;MAIL;CLIENTS") and a client
 * ("client NAME;ROLES").
 */
public class MultiClientUsers implements IMultiClientUserManager {

	private final List<IRole> roles = List.of(new Role("Admin", "Administrator"), new Role("User", "User"));
	private final List<IClient> clients = new ArrayList<>();
	private final List<IUser> users = new ArrayList<>();

	/**
	 * Seeds the store: ClientA holds the Admin role and ClientB none; jdoe belongs to ClientA and
	 * mmuster to no client. Nothing is written until the first save.
	 */
	public MultiClientUsers() {
		Client admins = new Client("ClientA");
		admins.addRole(roles.get(0));
		clients.add(admins);
		clients.add(new Client("ClientB"));
		User jdoe = new User("jane.doe@users.example");
		jdoe.userName = "jdoe";
		jdoe.realName = "Jane Doe";
		jdoe.addClient(admins);
		users.add(jdoe);
		User max = new User("max.muster@users.example");
		max.userName = "mmuster";
		max.realName = "Max Muster";
		users.add(max);
	}

	@Override
	public IColumnFactory[] getColumnSpecs() {
		return new IColumnFactory[] { column("User name", IUser::getUserName, (u, v) -> ((User) u).userName = (String) v),
				column("Name", IUser::getRealName, (u, v) -> ((User) u).realName = (String) v),
				column("Mail", IUser::getMail, null) };
	}

	private IColumnFactory column(String label, Function<IMultiClientUser, Object> value,
			BiConsumer<IMultiClientUser, Object> setter) {
		// Width 150; a column is editable only when it has a setter, so Mail stays read-only,
		// matching the final mail field. Sorting compares String.valueOf of the value, so a user
		// name that is not yet set sorts as the text null.
		return new TableViewerColumnFactory(label, 150, setter != null, value,
				Comparator.comparing(user -> String.valueOf(value.apply(user))), setter == null ? null
						: (viewer, manager) -> new TextFieldEditingSupport<>(viewer, manager::save, value, setter));
	}

	@Override
	public synchronized IUserManager save(IUser u) {
		// Membership goes by equals, which User does not override, so a user from create is added
		// on its first save only; later saves of the same object just rewrite the file.
		if (!users.contains(u)) {
			users.add(u);
		}
		write();
		return this;
	}

	@Override
	public synchronized void save(IClient client) {
		// The client object has already been changed in place, so only the file is rewritten; a
		// client that is not in the list is not added.
		write();
	}

	@Override
	public synchronized IUserManager delete(IUser u) {
		users.remove(u);
		write();
		return this;
	}

	@Override
	public IUser create() {
		// The new user's mail is empty and cannot change, and its user name stays null until a
		// column setter sets it; it joins the list only when saved.
		return new User("");
	}

	@Override
	public synchronized List<IUser> getUsers() {
		return new ArrayList<>(users);
	}

	@Override
	public IUserManager reload() {
		return this;
	}

	@Override
	public synchronized Optional<IUser> findUser(String userName, Optional<String> realName, Optional<String> mail) {
		// Only the user name decides; realName and mail are not consulted.
		return users.stream().filter(u -> userName.equals(u.getUserName())).findFirst();
	}

	@Override
	public List<IRole> getRoles() {
		return new ArrayList<>(roles);
	}

	@Override
	public synchronized List<IClient> getClients() {
		return new ArrayList<>(clients);
	}

	private void write() {
		List<String> lines = new ArrayList<>();
		// Each user must be this class's User, as the cast for its clients requires. A user in
		// ClientA alone gives user NAME;REAL NAME;MAIL;ClientA, a user with no client ends in a
		// bare semicolon, and the user's role is not written.
		for (IUser u : users) {
			lines.add("user " + u.getUserName() + ";" + u.getRealName() + ";" + u.getMail() + ";"
					+ names(((User) u).getClients().stream().map(IClient::getName)));
		}
		for (IClient c : clients) {
			lines.add("client " + c.getName() + ";" + names(c.getRoles().stream().map(IRole::getName)));
		}
		try {
			// The relative path resolves against the process's working directory; the default
			// options create or truncate the file, so each write replaces the previous contents.
			Files.write(Path.of("multiclient.txt"), lines);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static String names(java.util.stream.Stream<String> names) {
		// Sorted so the order is stable: the roles User and Admin give Admin,User, and no names
		// give the empty string.
		return names.sorted().collect(Collectors.joining(","));
	}

	private static final class Role implements IRole {
		private final String name;
		private final String label;

		Role(String name, String label) {
			this.name = name;
			this.label = label;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getLabel() {
			return label;
		}
	}

	private static final class Client implements IClient {
		private final String name;
		private final Set<IRole> roles = new LinkedHashSet<>();

		Client(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Set<IRole> getRoles() {
			return roles;
		}

		@Override
		public void addRole(IRole r) {
			roles.add(r);
		}

		@Override
		public void removeRole(IRole r) {
			roles.remove(r);
		}
	}

	private static final class User implements IMultiClientUser {
		private String userName;
		private String realName;
		private final String mail;
		private IRole role;
		private final Set<IClient> clients = new LinkedHashSet<>();

		User(String mail) {
			this.mail = mail;
		}

		@Override
		public String getUserName() {
			return userName;
		}

		@Override
		public String getRealName() {
			return realName;
		}

		@Override
		public String getMail() {
			return mail;
		}

		@Override
		public IRole getRole() {
			return role;
		}

		@Override
		public void setRole(IRole role) {
			this.role = role;
		}

		@Override
		public Set<IClient> getClients() {
			return clients;
		}

		@Override
		public void addClient(IClient c) {
			clients.add(c);
		}

		@Override
		public void removeClient(IClient c) {
			clients.remove(c);
		}
	}
}
