/*
 * Keeps users in memory keyed by user name, seeded from the list passed to the constructor. After
 * every save or delete, the whole set is written through a replaceable saver. Roles come from the
 * ConfigHandler when it is present, otherwise from the five Role types. reload rereads the users
 * from UserStore in the initial directory. toString renders every stored user as a CSV line.
 */
package ch.ethz.id.sws.swc.users.model;

import ch.ethz.id.sws.swc.services.user.IRole;
import ch.ethz.id.sws.swc.services.user.IUser;
import ch.ethz.id.sws.swc.services.user.IUserManager;
import ch.ethz.id.sws.swc.users.Constants;
import ch.ethz.id.sws.swc.users.msg.MessageRegistry;
import ch.ethz.id.sws.swc.users.scr.ConfigHandler;
import ch.ethz.id.sws.swc.users.util.UserStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * User manager.
 */
public class UserManager implements IUserManager
{
	private static final Logger LOG = LoggerFactory.getLogger(UserManager.class);

	private static final String NL = System.getProperty("line.separator");
	
	/**
	 * The initial directory.
	 */
	private String initDir = Constants.DFT_INITIAL_PATH;

	/**
	 * The user map.
	 */
	private Map<String, IUser> userMap;

	/**
	 *	Saves the current map. 
	 */
	private BiConsumer<UserManager, String> saver = (um, p) -> UserStore.write(um, p);
	
	/**
	 * The current roles.
	 */
	private final List<IRole> roles;

	/**
	 * The current message registry.
	 */
	private final Optional<MessageRegistry> messageRegistry;
	
	/**
	 * Creates the user manager.
	 */
	public UserManager(final List<IUser> users, 
			final Optional<MessageRegistry> messageRegistry,
			final Optional<ConfigHandler> configuration)
	{
		this.messageRegistry = messageRegistry;
		this.roles = createRoles(messageRegistry, configuration);
		this.userMap = loadMap(users);
		// initDir is the path given both to the saver and to reload.
		configuration.ifPresentOrElse(
				cfg -> this.initDir = cfg.getInitialPath(), 
				() -> this.initDir = Constants.DFT_INITIAL_PATH);
	}

	/**
	 * Creates the configured roles, or the default roles without configuration.
	 */
	private List<IRole> createRoles(final Optional<MessageRegistry> messageRegistry,
			final Optional<ConfigHandler> configHandler)
	{
		if (configHandler.isPresent()) {
			// The configured roles are kept in their configured order; 5 is only a starting
			// capacity.
			final List<IRole> roles = new ArrayList<>(5);
			final List<Role.Type> configRoles = configHandler.get().getRoles();
			
			for (final Role.Type type : configRoles) {
				roles.add(new Role(messageRegistry, type));
			}
			
			return roles;
		} 
		
		// Arrays.asList gives a fixed-size list, so the default roles from getRoles cannot be
		// added to or removed.
		return Arrays.asList(
				new Role(messageRegistry, Role.Type.User),
				new Role(messageRegistry, Role.Type.User1),
				new Role(messageRegistry, Role.Type.User2),
				new Role(messageRegistry, Role.Type.User3),
				new Role(messageRegistry, Role.Type.Admin)
				);
	}
	
	/**
	 * Creates a user map from the given list.
	 */
	private Map<String, IUser> loadMap(final List<IUser> users)
	{
		final Map<String, IUser> out = new HashMap<>(users.size());

		for (final IUser user : users) {
			// When user names repeat, the later user replaces the earlier one.
			out.put(user.getUserName(), user);
		}

		return out;
	}

	@Override
	public IUserManager save(final IUser user)
	{
		final String userName = user.getUserName();
		// A user without a name is neither stored nor written, and no error is raised.
		if (userName != null) {
			this.userMap.put(userName, user);
			// Every save rewrites the full map, not just the changed user.
			this.saver.accept(this, this.initDir);
		}

		return this;
	}

	@Override
	public IUserManager delete(final IUser user) throws IOException
	{
		final String userName = user.getUserName();
		if (userName != null) {
			// Removal goes by name, so any user object with the same name removes the stored one.
			this.userMap.remove(userName);
			this.saver.accept(this, this.initDir);
		}

		return this;
	}

	@Override
	public IUser create()
	{
		return new User();
	}

	@Override
	public List<IUser> getUsers()
	{
		// Returns a fresh copy, sorted by user name, so callers can sort or change it without
		// touching the map.
		final List<IUser> users = new ArrayList<>(this.userMap.values());
		Collections.sort(users, (u1, u2) -> u1.getUserName().compareTo(u2.getUserName()));
		return users;
	}

	@Override
	public IUserManager reload()
	{
		try {
			// On IOException the previous map stays in place and the error is only logged.
			this.userMap = loadMap(UserStore.getUsers(messageRegistry, initDir));
		} catch (final IOException exc) {
			LOG.error("Unable to reload the UserManager", exc);
		}

		return this;
	}

	@Override
	public List<IRole> getRoles()
	{
		return this.roles;
	}
	
	public UserManager setSaver(final BiConsumer<UserManager, String> saver)
	{
		// Replaces the persistence step used by save and delete, and returns this for chaining.
		this.saver = saver;
		return this;
	}
	
	@Override
	public Optional<IUser> findUser(final String userName, final Optional<String> persId, 
			final Optional<String> clientId)
	{
		// Only the user name is used; persId and clientId do not affect the lookup.
		return Optional.ofNullable(this.userMap.get(userName));
	}

	@Override
	public String toString()
	{
		final StringBuilder content = new StringBuilder(30 * this.userMap.size());
		
		// Assumes every stored user is a User. HashMap order applies, so the lines are not sorted.
		this.userMap.values().forEach(user -> content.append(((User) user).toCSV()).append(NL));
		
		return content.toString();
	}
}
