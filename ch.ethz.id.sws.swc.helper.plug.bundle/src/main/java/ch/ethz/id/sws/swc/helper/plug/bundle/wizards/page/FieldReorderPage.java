package ch.ethz.id.sws.swc.helper.plug.bundle.wizards.page;

import ch.ethz.id.sws.swc.helper.plug.bundle.Messages;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The page to set the order of all fields of the model in the edit view.
 */
public class FieldReorderPage extends AbstractFieldOrderPage {

	public FieldReorderPage() {
		super("FieldReorderPage"); //$NON-NLS-1$
		setTitle(Messages.NewSWCModelView_pageTitle);
		setDescription(Messages.AbstractFieldOrderPage_lblFields);
	}

	@Override
	protected TableViewer createTable(final Composite container) {
		return new TableViewer(container, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
	}

	@Override
	protected void addSelectButtons(final Composite buttonContainer) {
		// every field goes into the view, there is nothing to select
	}
}
