/*
 * Creates one table viewer column at a given index, bound to a user manager, with a label and a
 * mandatory flag.
 */
package ch.ethz.id.sws.swc.services.user;

import java.util.function.BiFunction;

import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;

public interface IColumnFactory {
	TableViewerColumn createFor(TableViewer tv, int index, IUserManager userManager);

	String getLabel();
	boolean isMandatory();

	/**
	 * The default returns a function that always yields a null EditingSupport, so an editor comes
	 * only from an override.
	 */
	default BiFunction<TableViewer, IUserManager, EditingSupport> getEditing() { return (v,u) -> null; }
	
}
