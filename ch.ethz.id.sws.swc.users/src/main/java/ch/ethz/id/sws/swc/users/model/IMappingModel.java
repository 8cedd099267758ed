package ch.ethz.id.sws.swc.users.model;

import java.util.List;

/**
 *	Interface for mapping models.
 */
public interface IMappingModel<R, C> 
{
	/**
	 * Returns the row models.
	 */
	List<MappingModel.RowModel<R, C>> getRows();

	/**
	 * Returns the table headers.
	 */
	List<String> getHeaders();

	/**
	 * Returns the rows as a plain array for table input.
	 */
	Object[] getElements();

	/**
	 * Reloads the model and returns it.
	 */
	IMappingModel<R, C> reload();
}
