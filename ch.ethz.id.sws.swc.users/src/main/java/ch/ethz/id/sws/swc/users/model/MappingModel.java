/*
 * Builds a table model for a many-to-many relation, either users to clients or clients to roles,
 * chosen by createMappingModel. The private constructor calls the abstract hooks in a fixed order:
 * rows first, then columns, then headers from those columns, then one RowModel per row holding one
 * flag per column. Each RowModel carries callbacks that add or remove the related object and then
 * save the row through the manager, so toggling a cell changes and persists the relation at once.
 * reload rebuilds rows and row models but keeps the columns and headers from construction.
 */
package ch.ethz.id.sws.swc.users.model;

import ch.ethz.id.sws.swc.services.user.IClient;
import ch.ethz.id.sws.swc.services.user.IMultiClientUser;
import ch.ethz.id.sws.swc.services.user.IMultiClientUserManager;
import ch.ethz.id.sws.swc.services.user.IRole;
import ch.ethz.id.sws.swc.services.user.IRow;
import ch.ethz.id.sws.swc.services.user.IUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Model that represents an m:n relation.
 */
public abstract class MappingModel<R, C> implements IMappingModel<R, C>
{
	/**
	 * Supported mapping types.
	 */
	public enum Type
	{
		/**
		 * Mapping from user to clients.
		 */
		USER2CLIENTS,

		/**
		 * Mapping from clients to roles.
		 */
		CLIENTS2ROLES
	}

	/**
	 * The rows.
	 */
	private List<R> rows;

	/**
	 * The columns.
	 */
	private final List<C> columns;

	/**
	 * The headers, one per column.
	 */
	private final List<String> headers;

	/**
	 * The read row models.
	 */
	private List<RowModel<R, C>> rowModels;

	/**
	 * Manager.
	 */
	private final IMultiClientUserManager userManager;

	/**
	 * Creates a new mapping.
	 */
	private MappingModel(final IMultiClientUserManager userManager)
	{
		this.userManager = userManager;
		// The hooks run from the base constructor, before the subclass constructors finish. The
		// subclasses shown keep no fields, so the hooks depend only on the manager passed in.
		this.rows = createRows(userManager);
		this.columns = createColumns(userManager);
		// Headers are derived from the already sorted columns, so header i labels column i.
		this.headers = createHeaders(this.columns);
		// Row models need both rows and columns, so they are built last.
		this.rowModels = createModels(userManager, this.rows, this.columns);
	}

	/**
	 * Creates the models.
	 */
	private List<RowModel<R, C>> createModels(final IMultiClientUserManager userManager,
			final List<R> rows, final List<C> columns)
	{
		// One model per row, kept in the same order as the sorted rows.
		final List<RowModel<R, C>> rowModels = new ArrayList<>(rows.size());

		for (final R r : rows) {
			rowModels.add(createModel(r, columns, userManager));
		}

		return rowModels;
	}

	/**
	 * Creates all rows.
	 */
	protected abstract List<R> createRows(final IMultiClientUserManager userManager);

	/**
	 * Creates all columns.
	 */
	protected abstract List<C> createColumns(final IMultiClientUserManager userManager);

	/**
	 * Creates the headers.
	 */
	protected abstract List<String> createHeaders(final List<C> columns);

	/**
	 * Creates the model of a single row.
	 */
	protected abstract RowModel<R, C> createModel(final R row,
			final List<C> columns, IMultiClientUserManager userManager);

	@Override
	public List<RowModel<R, C>> getRows()
	{
		return this.rowModels;
	}

	@Override
	public List<String> getHeaders()
	{
		return this.headers;
	}

	@Override
	public Object[] getElements()
	{
		return this.rowModels.toArray();
	}

	@Override
	public IMappingModel<R, C> reload()
	{
		// Only rows are reread. Clients or roles added since construction show up as columns only
		// in a newly created model.
		this.rows = createRows(this.userManager);
		this.rowModels = createModels(this.userManager, this.rows, this.columns);
		return this;
	}

	/**
	 * Creates the mapping model for the given user manager.
	 */
	public static <R, C> IMappingModel<R, C> createMappingModel(final IMultiClientUserManager userManager,
			final Type type)
	{
		// Any type other than USER2CLIENTS, including null, yields the clients-to-roles model.
		return type == Type.USER2CLIENTS ? new MappingModelUC<>(userManager) : 
			new MappingModelCR<R, C>(userManager);
	}

	/**
	 * Mapping model from user to clients.
	 */
	private static class MappingModelUC<R, C> extends MappingModel<R, C>
	{

		/**
		 * Creates a new mapping user to clients.
		 */
		protected MappingModelUC(final IMultiClientUserManager userManager)
		{
			super(userManager);
		}

		@SuppressWarnings("unchecked")
		public List<R> createRows(final IMultiClientUserManager userManager)
		{
			final List<IUser> rows = userManager.getUsers();
			// Sorts the list returned by the manager in place, so rows appear in user-name order.
			Collections.sort(rows, (r1, r2) -> r1.getUserName().compareTo(r2.getUserName()));
			return (List<R>) rows;
		}

		@SuppressWarnings("unchecked")
		public List<C> createColumns(final IMultiClientUserManager userManager)
		{
			final List<IClient> columns = userManager.getClients();
			Collections.sort(columns, (c1, c2) -> c1.getName().compareTo(c2.getName()));
			return (List<C>) columns;
		}

		protected List<String> createHeaders(final List<C> columns)
		{
			return columns.stream().map(c -> ((IClient) c).getName()).collect(Collectors.toList());
		}

		@SuppressWarnings("unchecked")
		protected RowModel<R, C> createModel(final R row, final List<C> columns, 
				final IMultiClientUserManager userManager)
		{
			// Only multi-client users carry a client set. Any other user gets an all-false row
			// whose add and remove callbacks do nothing, although a toggle still flips the flag
			// and saves the user.
			if (row instanceof IMultiClientUser) {
				return new RowModel<>(
						row, 
						((IUser) row).getUserName(), 
						createMapping(((IMultiClientUser) row).getClients(), (List<IClient>) columns), 
						i -> columns.get(i), 
						(r) -> userManager.save((IUser) r), 
						(c) -> ((IMultiClientUser) row).addClient((IClient) c), 
						(c) -> ((IMultiClientUser) row).removeClient((IClient) c));
			} 
			return new RowModel<>(
					row, 
					((IUser) row).getUserName(), 
					createMapping(Collections.emptySet(), (List<IClient>) columns), 
					i -> columns.get(i), 
					(r) -> userManager.save((IUser) r), 
					(c) -> {}, 
					(c) -> {});
		}

		private boolean[] createMapping(final Set<IClient> mapped, final List<IClient> clients)
		{
			// Matches by client name, not by identity. Example: columns [A, B, C] and user clients
			// {C} give [false, false, true].
			final boolean[] mapping = new boolean[clients.size()];
			final List<String> ids = mapped.stream()
					.map(r -> r.getName())
					.collect(Collectors.toList());

			for (int i = 0; i < mapping.length; i++) {
				mapping[i] = ids.contains(clients.get(i).getName());
			}

			return mapping;
		}
	}

	/**
	 * Mapping model from client to roles.
	 */
	private static class MappingModelCR<R, C> extends MappingModel<R, C>
	{
		/**
		 * Creates a new mapping client to roles.
		 */
		protected MappingModelCR(final IMultiClientUserManager userManager)
		{
			super(userManager);
		}

		@SuppressWarnings("unchecked")
		public List<R> createRows(final IMultiClientUserManager userManager)
		{
			final List<IClient> rows = userManager.getClients();
			// Client rows are sorted by name, the same order that clients use as columns in the
			// other model.
			Collections.sort(rows, (r1, r2) -> r1.getName().compareTo(r2.getName()));
			return (List<R>) rows;
		}

		@SuppressWarnings("unchecked")
		public List<C> createColumns(final IMultiClientUserManager userManager)
		{
			final List<IRole> columns = userManager.getRoles();
			// Role columns are sorted by label, but createMapping below matches them by name.
			Collections.sort(columns, (c1, c2) -> c1.getLabel().compareTo(c2.getLabel()));
			return (List<C>) columns;
		}

		protected List<String> createHeaders(final List<C> columns)
		{
			return columns.stream().map(c -> ((IRole) c).getLabel()).collect(Collectors.toList());
		}

		@SuppressWarnings("unchecked")
		protected RowModel<R, C> createModel(final R row, final List<C> columns,
				final IMultiClientUserManager userManager)
		{
			// The row label is the client name, and saving goes through the manager's save for
			// clients.
			return new RowModel<>(row, ((IClient) row).getName(), 
					createMapping(((IClient) row).getRoles(), (List<IRole>) columns), 
					i -> columns.get(i),
					(r) -> userManager.save((IClient) r), 
					(c) -> ((IClient) row).addRole((IRole) c), 
					(c) -> ((IClient) row).removeRole((IRole) c));
		}

		private boolean[] createMapping(final Set<IRole> mapped, final List<IRole> roles)
		{
			// Works like the user variant. Example: role columns [Admin, User] and client roles
			// {User} give [false, true].
			final boolean[] mapping = new boolean[roles.size()];
			final List<String> ids = mapped.stream()
					.map(r -> r.getName())
					.collect(Collectors.toList());

			for (int i = 0; i < mapping.length; i++) {
				mapping[i] = ids.contains(roles.get(i).getName());
			}

			return mapping;
		}
	}

	/**
	 * Represents a single row.
	 */
	public static class RowModel<R, C> implements IRow
	{
		/**
		 * The label of this row.
		 */
		private final String label;

		/**
		 * The mappings of this row.
		 */
		private final boolean[] mappings;

		/**
		 * Resolves the column for an index.
		 */
		private final Function<Integer, C> getCol;

		/**
		 * The saver callback.
		 */
		private final Consumer<R> saver;

		/**
		 * The add column callback.
		 */
		private final Consumer<R> colAdd;

		/**
		 * The remove column callback.
		 */
		private final Consumer<R> colRemove;

		/**
		 * The offset subtracted from each index.
		 */
		private int offset = 0;

		/**
		 * The underlying user or client, handed to the saver after each toggle.
		 */
		private final R row;

		/**
		 * Creates a new row.
		 */
		public RowModel(final R row, final String rowLabel, final boolean[] mappings,
				final Function<Integer, C> getCol, final Consumer<R> saver,
				final Consumer<R> colAdd, final Consumer<R> colRemove)
		{
			this.row = row;
			this.label = rowLabel;
			this.mappings = mappings;
			this.getCol = getCol;
			this.saver = saver;
			this.colAdd = colAdd;
			this.colRemove = colRemove;
		}

		/**
		 * Sets the offset.
		 */
		public void setOffset(final int offset)
		{
			// Lets callers pass table column indexes that include leading non-mapping columns.
			// With offset 1, index 1 addresses mapping 0.
			this.offset = offset;
		}

		@Override
		public IMultiClientUser getUser()
		{
			// Only user rows yield a user. Client rows yield null.
			return row instanceof IMultiClientUser ? (IMultiClientUser) row : null;
		}

		public String getLabel()
		{
			return this.label;
		}

		public boolean getMapping(final int index)
		{
			// Requires index >= offset, which isInMapping checks. Below the offset the array index
			// is negative and the access throws ArrayIndexOutOfBoundsException.
			return this.mappings[index - this.offset];
		}

		/**
		 * Returns whether the index is not below the offset.
		 */
		public boolean isInMapping(final int index)
		{
			if (index >= this.offset) {
				return true;
			}

			return false;
		}

		@SuppressWarnings("unchecked")
		public void toggleMapping(final int value)
		{
			// Example: with offset 1, value 3 flips mappings[2] and passes column 2 to the add or
			// remove callback.
			final int index = value - this.offset;
			this.mappings[index] = !this.mappings[index];

			if (mappings[index]) {
				// The column is cast to R only to fit the Consumer<R> type of the callbacks. The
				// lambdas cast it back to IClient or IRole.
				colAdd.accept((R) getCol.apply(index));
			} else {
				colRemove.accept((R) getCol.apply(index));

			}

			// The row is saved after every single toggle, in both directions.
			this.saver.accept(this.row);
		}
	}
}
