/*
 * Builds its widgets into a given SWT Composite using an Eclipse context, and carries an integer
 * position.
 */
package ch.ethz.id.sws.swc.services;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.swt.widgets.Composite;

public interface IToolItem {

	int position();

	void createItem(Composite control, IEclipseContext context);

}
