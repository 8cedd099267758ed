package ch.ethz.id.sws.swc.users.model;

import ch.ethz.id.sws.swc.services.user.IRole;
import ch.ethz.id.sws.swc.users.msg.MessageRegistry;
import ch.ethz.id.sws.swc.users.msg.Messages;

import java.util.Optional;
import java.util.function.Function;

/**
 * Representation based on a default set of roles.
 */
public class Role implements IRole
{
	public enum Type
	{
		/**
		 * Each type picks its label from the current messages instance.
		 */
		User((m) -> m.role_User), 
		User1((m) -> m.role_User1), 
		User2((m) -> m.role_User2), 
		User3((m) -> m.role_User3), 
		Admin((m) -> m.role_Admin);

		/**
		 * Returns the label based on the selected instance.
		 */
		private final Function<Messages, String> labelFct;

		/**
		 * Creates a new type.
		 */
		Type(final Function<Messages, String> labelFct)
		{
			this.labelFct = labelFct;
		}

		/**
		 * Returns the name from messages.
		 */
		protected String getLabel(final Messages messages)
		{
			// Without messages the enum name is the label, for example "Admin".
			return messages == null ? name() : labelFct.apply(messages);
		}
	}

	/**
	 * Current message registry.
	 */
	private final Optional<MessageRegistry> messageRegistry;

	/**
	 * The actual role.
	 */
	private final Type role;

	/**
	 * Creates a new role.
	 */
	public Role(final Optional<MessageRegistry> messageRegistry, final Type role) 
	{
		this.messageRegistry = messageRegistry;
		this.role = role;
	}

	@Override
	public String getName()
	{
		// The enum name is the stable id written to CSV and used for matching; the label may
		// change with language.
		return role.name();
	}

	@Override
	public String getLabel()
	{
		// The label is resolved on each call, so it follows the current message language.
		return role.getLabel(messageRegistry.isPresent() ? messageRegistry.get().getMessages() : null);
	}
}
