/*
 * Holds a user's name, real name, mail and role, and converts them to and from one CSV line of the
 * form name, "real name", mail, role. fromCSV slices such a line by its first comma and the
 * quotes. The protected constructor trims the fields and resolves the role by its Role.Type name.
 * adapt builds a user from a PersonObject with the default User role.
 */
package ch.ethz.id.sws.swc.users.model;

import ch.ethz.id.sws.swc.services.user.IRole;
import ch.ethz.id.sws.swc.services.user.IUser;
import ch.ethz.id.sws.swc.services.util.PersonObject;
import ch.ethz.id.sws.swc.users.msg.MessageRegistry;

import java.util.Optional;

/**
 * User information.
 */
public class User implements IUser
{
	private static final String DELIM = ",";

	private static final String QUOTE = "\"";

	/**
	 * The user name.
	 */
	private String userName;

	/**
	 * The real name.
	 */
	private String realName;

	/**
	 * The mail address.
	 */
	private String mail;

	/**
	 * The user role.
	 */
	private IRole role;

	/**
	 * Creates a new user without any parameters.
	 */
	public User()
	{
		// Only mail gets a default here; the name fields stay null until they are set.
		this.mail = "";
	}

	/**
	 * Creates a new user.
	 */
	protected User(final String userName, final String realName, final String mail, final String roleId, 
					final Optional<MessageRegistry> messageRegistry)
	{
		this.userName = userName.trim();
		this.realName = realName.trim();
		this.mail = mail.trim();

		final String csvRole = roleId.trim();
		// A role id that matches no Role.Type name leaves role null, which toCSV writes as User.
		for (final Role.Type role : Role.Type.values()) {
			if (role.name().equals(csvRole)) {
				this.role = new Role(messageRegistry, role);
				break;
			}
		}
	}

	@Override
	public String getUserName()
	{
		return this.userName;
	}

	public void setUserName(final String userName)
	{
		this.userName = userName;
	}

	@Override
	public String getRealName()
	{
		return this.realName;
	}

	public void setRealName(final String realName)
	{
		this.realName = realName;
	}

	@Override
	public String getMail()
	{
		return this.mail;
	}

	public void setMail(final String mail)
	{
		this.mail = mail;
	}

	@Override
	public IRole getRole()
	{
		return this.role;
	}

	@Override
	public void setRole(final IRole role)
	{
		this.role = role;
	}

	public String toCSV()
	{
		// Quotes and commas are stripped from the user name and mail so they cannot split the
		// line. The real name is quoted, so it keeps its commas and loses only its quotes.
		// Example: ab, Doe, Jo, a@x, Admin gives: ab, "Doe, Jo", a@x, Admin.
		return String.format("%s, \"%s\", %s, %s", clean(this.userName), this.realName.replace(QUOTE, ""),
				clean(this.mail), role == null ? Role.Type.User.name() : role.getName());
	}
	
	private String clean(String input) {
		return input.replace(QUOTE, "").replace(DELIM, "");
	}

	public static User fromCSV(final String csv, final Optional<MessageRegistry> messageRegistry)
	{
		final int idPos = csv.indexOf(",");

		final String userName = csv.substring(0, idPos);

		final int namePos1 = csv.indexOf("\"");
		// Requires a quoted real name. If no quote is found, namePos1 is -1 and substring throws.
		final int namePos2 = csv.indexOf("\"", namePos1 + 1);
		final String realName = csv.substring(namePos1, namePos2).replace("\"", "");

		// Skipping two characters passes the closing quote and the comma. For: ab, "Doe, Jo", a@x,
		// Admin the tail is " a@x, Admin", which splits into mail and role, both trimmed in the
		// constructor.
		final String tail = csv.substring(namePos2 + 2);
		final String[] fields = tail.trim().split(",");

		return new User(userName, realName, fields[0], fields[1], messageRegistry);
	}

	/**
	 * Adapts an object from the mapper to the user.
	 */
	public static User adapt(final PersonObject person)
	{
		final User user = new User();
		user.setUserName(person.getNethz());
		user.setRealName(person.getFullname());
		user.setMail(person.getMail());
		user.setRole(new Role(Optional.empty(), Role.Type.User));
		
		return user;
	}
}
