package ch.ethz.id.sws.swc.helper.plug.bundle.wizards.page;

import ch.ethz.id.sws.swc.helper.plug.bundle.Messages;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.FieldExtractor.FieldValues;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * The page to choose the fields of the model that become columns of the table view, and their
 * order.
 */
public class FieldSelectionPage extends AbstractFieldOrderPage {

	private CheckboxTableViewer table;

	/**
	 * The checked fields, kept apart from the table so that the workflow can read them outside the
	 * UI thread.
	 */
	private final Set<FieldValues> checked = new HashSet<>();

	public FieldSelectionPage() {
		super("FieldSelectionPage"); //$NON-NLS-1$
		setTitle(Messages.NewSWCModelView_pageTitle);
		setDescription(Messages.AbstractFieldOrderPage_lblFields);
	}

	@Override
	protected TableViewer createTable(final Composite container) {
		table = CheckboxTableViewer.newCheckList(container, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		table.addCheckStateListener(event -> {
			if (event.getChecked()) {
				checked.add((FieldValues) event.getElement());
			} else {
				checked.remove(event.getElement());
			}
		});
		return table;
	}

	@Override
	protected void addSelectButtons(final Composite buttonContainer) {
		addButton(buttonContainer, Messages.FieldSelectionPage_btnAll, true);
		addButton(buttonContainer, Messages.FieldSelectionPage_btnNone, false);
	}

	private void addButton(final Composite buttonContainer, final String text, final boolean check) {
		final Button button = new Button(buttonContainer, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(GridDataFactory.fillDefaults().create());
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				setAllChecked(check);
			}
		});
	}

	private void setAllChecked(final boolean check) {
		table.setAllChecked(check);
		checked.clear();
		if (check) {
			checked.addAll(Arrays.asList(getOrderedField()));
		}
	}

	@Override
	public void setVisible(final boolean visible) {
		final boolean collected = getOrderedField().length > 0;
		super.setVisible(visible);
		// all fields of a newly collected model start checked
		if (visible && !collected) {
			setAllChecked(true);
		}
	}

	/**
	 * @return the checked fields in the order of the table
	 */
	public FieldValues[] getCheckedFields() {
		return Arrays.stream(getOrderedField()).filter(checked::contains).toArray(FieldValues[]::new);
	}
}
