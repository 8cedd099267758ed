package ch.ethz.id.sws.swc.users.model;

import ch.ethz.id.sws.swc.services.user.IUser;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.rap.json.JsonArray;
import org.eclipse.rap.json.JsonObject;

/**
 * Model to manage impersonation.
 */
public class ImpersonationModel
{
	/**
	 * JSON keys shared with the reader of the deputies object.
	 */
	public static final String KEY_DEPUTIES = "deputies";

	public static final String KEY_DEPUTY_NAME = "name";

	public static final String KEY_REP_NAME = "repUserName";

	private final ArrayList<Representable> representables;

	private final String userName;

	/**
	 * Creates a model from the given base lists.
	 *
	 * @param userName The base user name written as deputy.
	 * @param users The possible representables.
	 */
	public ImpersonationModel(final String userName, final List<IUser> users)
	{
		// Every user becomes a representable with no deputy set, so a fresh model yields an empty
		// deputies array.
		super();

		this.userName = userName;
		this.representables = new ArrayList<>();

		for (final IUser user : users) {
			final Representable impersonation = new Representable(user);
			this.representables.add(impersonation);
		}

		// Sorted by real name; a null real name would throw here.
		this.representables.sort((r1, r2) -> r1.getName().compareTo(r2.getName()));
	}

	/**
	 * Returns the values for the table.
	 */
	public Object[] getElements()
	{
		// A new array in sorted order, holding the same representable objects, so toggles made
		// through it change this model.
		return representables.toArray();
	}

	/**
	 * Returns the deputies as JSON.
	 */
	public JsonObject getDeputies()
	{
		final JsonObject json = new JsonObject();
		final JsonArray deputies = new JsonArray();

		// Only representables with a deputy set are written, each with this model's user name as
		// the deputy name.
		for (final Representable representable : this.representables) {
			if (representable.hasDeputy()) {
				final JsonObject deputy = new JsonObject();
				deputy.add(KEY_DEPUTY_NAME, this.userName);
				deputy.add(KEY_REP_NAME, representable.getUserName());
				// This key is written inline, not as a constant, so readers must match the
				// literal.
				deputy.add("repFullName", representable.getName());

				deputies.add(deputy);
			}
		}

		json.add(KEY_DEPUTIES, deputies);

		return json;
	}

	/**
	 * Wrapper object.
	 */
	public static class Representable
	{	
		/**
		 * The username.
		 **/
		private final String userName;

		/**
		 * The full name.
		 */
		private final String realName;

		/**
		 * The deputy, if any.
		 */
		private Deputy deputy;

		/**
		 * The mail.
		 */
		private final String mail;

		/**
		 * Creates a new possible representable.
		 *
		 * @param user The user.
		 */
		protected Representable(final IUser user)
		{
			this.userName = user.getUserName();
			this.realName = user.getRealName();
			this.mail = user.getMail();
		}

		/**
		 * Returns the username.
		 */
		public String getUserName()
		{
			return this.userName;
		}

		/**
		 * Returns the full actual name.
		 */
		public String getName()
		{
			return this.realName;
		}
		
		/**
		 * Returns the mail.
		 */
		public String getMail()
		{
			return this.mail;
		}

		/**
		 * Returns the label of this user.
		 */
		public String getLabel()
		{
			return String.format("%s (%s)", this.realName, this.mail);
		}

		/**
		 * Toggles the given deputy.
		 *
		 * @param deputy The deputy to set if none is set yet.
		 */
		public void toggleDeputy(final Deputy deputy)
		{
			// Any deputy passed while one is set clears it, so the argument is ignored on the
			// second call.
			this.deputy = hasDeputy() ? null : deputy;
		}

		/**
		 * Returns the deputy status.
		 */
		public boolean hasDeputy()
		{
			if (this.deputy != null) {
				return true;
			}

			return false;
		}
	}

	/**
	 * Represents a specific deputy.
	 */
	public static class Deputy
	{
		private final String userName;

		public Deputy(final String userName)
		{
			super();

			this.userName = userName;
		}

		/**
		 * Returns the user name.
		 */
		public String getUserName()
		{
			return userName;
		}
	}
}
