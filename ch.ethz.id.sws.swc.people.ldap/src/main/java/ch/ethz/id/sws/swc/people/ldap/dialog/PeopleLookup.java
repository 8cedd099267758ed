/*
 * A title-area dialog that searches LDAP for people by nethz id or by name and first name, and
 * returns the chosen entry through getSelectedPerson. The Search button checks the inputs and runs
 * LdapSearcher with the configured filters. It then rebuilds the result table inside a
 * fixed-height placeholder. After a search with hits, the first row is preselected and OK is
 * enabled and made the default button; before that, OK is disabled and Enter runs the search.
 * Selecting a row updates selectedPerson, and double-clicking a person closes the dialog with OK.
 */
package ch.ethz.id.sws.swc.people.ldap.dialog;

import ch.ethz.id.sws.swc.core.util.FontUtil;
import ch.ethz.id.sws.swc.core.util.TableHelper;
import ch.ethz.id.sws.swc.people.ldap.MessageRegistry;
import ch.ethz.id.sws.swc.people.ldap.Messages;
import ch.ethz.id.sws.swc.security.util.LdapSearcher;
import ch.ethz.id.sws.swc.services.util.IPeopleLookupDialog;
import ch.ethz.id.sws.swc.services.util.PersonObject;

import java.util.Arrays;
import java.util.List;

import javax.naming.NamingException;

import org.eclipse.e4.core.services.nls.MessageFunction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple dialog to search people throughout the LDAP Server and return the
 * selected matching entry.
 * 
 */
public class PeopleLookup extends TitleAreaDialog implements IPeopleLookupDialog {

	private static final long serialVersionUID = 1L;

	private static final Logger LOG = LoggerFactory.getLogger(PeopleLookup.class);

	private static final int TABLE_HEIGHT = 200;
	/**
	 * Inputs must total more than this many characters, so checkInputLength passes only for 3 or
	 * more: nethz "abc" passes and "ab" fails.
	 */
	private static final int INPUT_LENGTH = 2;
	/**
	 * Header texts resolved from Messages when the table is built; their order must match the
	 * column indexes in PeopleLabelProvider and the widths in COL_WIDTHS.
	 */
	private static final MessageFunction[] COL_TITLES= {
			msg -> ((Messages) msg).PeopleLookup_colName,
			msg -> ((Messages) msg).PeopleLookup_colFirstname,
			msg-> ((Messages) msg).PeopleLookup_colMail,
			msg -> ((Messages) msg).PeopleLookup_colNethz
	};
	
	/**
	 * Widths in column order: name 150, first name 150, mail 250, nethz 100.
	 */
	private static final int[] COL_WIDTHS = {150,150,250,100};

	private Text nethz;
	private Text name;
	private Text firstname;
	private Button search;
	private Composite tableHolder;
	/**
	 * Width of the table placeholder, cached from the first bounds seen so that later searches
	 * keep the same width; 0 means not yet known.
	 */
	private int clientWidth;
	/**
	 * Extra LDAP filters added to every new searcher; empty when the two-argument constructor is
	 * used.
	 */
	private final String[] filters;

	/**
	 * Null until a search returns rows; then it holds the first row, and afterwards whatever
	 * person the user selects.
	 */
	private PersonObject selectedPerson;

	private final MessageRegistry messageRegistry;

	public PeopleLookup(Shell parent, MessageRegistry messageRegistry) {
		this(parent, messageRegistry, new String[0]);
	}

	public PeopleLookup(Shell parent, MessageRegistry messageRegistry, String... filters) {
		super(parent);
		this.messageRegistry = messageRegistry;
		this.filters = filters;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setData("org.eclipse.rap.rwt.customVariant", "swc-dialog");
		newShell.setText(messageRegistry.getMessages().PeopleLookup_dlgTitle);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite container = (Composite) super.createDialogArea(parent);

		createSearchFields(container);
		tableHolder = createPlaceHolder(container);

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.get().OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, messageRegistry.getMessages().PeopleLookup_btnCancel, false);
	}

	private Composite createPlaceHolder(Composite parent) {
		final Composite out = new Composite(parent, SWT.NONE);
		out.setLayout(GridLayoutFactory.fillDefaults().create());
		out.setLayoutData(GridDataFactory.fillDefaults().hint(SWT.DEFAULT, TABLE_HEIGHT).grab(true, false).create());
		return out;
	}

	private Composite clearPlaceHolder(Composite placeholder) {
		for (Control control : placeholder.getChildren()) {
			control.dispose();
		}
		// Resets the placeholder to the fixed height and the cached width, after pack sized it for
		// a previous table.
		placeholder.setBounds(getPlaceHolderBounds(placeholder));

		return placeholder;
	}

	private Rectangle getPlaceHolderBounds(Composite placeholder) {
		final Rectangle out = placeholder.getBounds();
		out.height = TABLE_HEIGHT;
		out.width = getClientWidth(out);
		return out;
	}

	private int getClientWidth(Rectangle hints) {
		// The first call stores the given width and later calls return it unchanged; a stored 0
		// counts as unset and is replaced on the next call.
		if (clientWidth == 0) {
			clientWidth = hints.width;
		}
		return clientWidth;
	}

	private void createSearchFields(Composite parent) {
		final Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());

		final Messages messages = messageRegistry.getMessages();
		createLabel(container, messages.PeopleLookup_lblNethz);
		nethz = new Text(container, SWT.BORDER);
		nethz.setLayoutData(
				GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).hint(250, SWT.DEFAULT).grab(true, false).create());
		nethz.setFocus();

		createLabel(container, messages.PeopleLookup_lblName);
		name = new Text(container, SWT.BORDER);
		name.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

		createLabel(container, messages.PeopleLookup_lblFirstname);
		firstname = new Text(container, SWT.BORDER);
		firstname.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

		new Label(container, SWT.NONE);

		search = new Button(container, SWT.PUSH);
		search.setText(messages.PeopleLookup_btnSearch);
		search.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				// The messages captured when the fields were built supply all validation and
				// result texts for this search.
				retrievePeople(event, messages);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				retrievePeople(event, messages);
			}
		});
	}

	private String[] getTableHeaders(Messages messages) {
		final String[] tableHeaders = new String[COL_TITLES.length];
		for (int i = 0; i < COL_TITLES.length; i++) {
			tableHeaders[i] = COL_TITLES[i].apply(messages);
		}
		return tableHeaders;
	}
	
	private void retrievePeople(SelectionEvent event, Messages messages) {
		// at least one field is required
		if (nethz.getText().isEmpty() && name.getText().isEmpty() && firstname.getText().isEmpty()) {
			setErrorMessage(messages.PeopleLookup_msgMandatory);
			return;
		}
		// A non-empty nethz takes precedence, and the name fields are then neither checked nor
		// searched. Without nethz, the lengths of name and first name are summed, so name "Li"
		// plus first name "A" (3 characters) passes.
		if(nethz.getText().isEmpty()) {
			if(!checkInputLength(name, firstname)) {
				setErrorMessage(messages.PeopleLookup_msgTriggerName);
				return;
			}
		}
		// check length
		else if(!checkInputLength(nethz)) {
			setErrorMessage(messages.PeopleLookup_msgTriggerNethz);
			return;
		}

		setErrorMessage(null);
		setMessage(null);

		try {
			final List<PersonObject> retrieved = retrievePeople();
			// With no hits, any earlier table and selectedPerson stay as they were; only the info
			// message changes.
			if (retrieved.isEmpty()) {
				setMessage(messages.PeopleLookup_msgNoEntries);
			} else {
				tableHolder = clearPlaceHolder(tableHolder);
				final TableViewer tableView = TableHelper
						.createTable(tableHolder, new PeopleContentProvider(retrieved), new PeopleLabelProvider(),
								getTableHeaders(messages), COL_WIDTHS)
						.setFullWidth(true)
						.setSelectionChangedListener(new ISelectionChangedListener() {

							@Override
							public void selectionChanged(SelectionChangedEvent event) {
								processSelection(event.getSelection());
							}
						}).setDoubleClickListener(new IDoubleClickListener() {

							@Override
							public void doubleClick(DoubleClickEvent event) {
								// Only a double-click on a person closes the dialog, and it closes
								// with the OK code so that callers read selectedPerson.
								if (processSelection(event.getSelection())) {
									setReturnCode(Dialog.OK);
									close();
								}
							}
						}).build();
				tableHolder.pack();

				final Table table = tableView.getTable();
				// Preselects the first row and mirrors it in selectedPerson, so pressing OK at
				// once returns the first hit.
				table.select(0);
				selectedPerson = retrieved.get(0);
				table.setFocus();

				// Enables OK and makes it the default button, so Enter now confirms instead of
				// searching again.
				okButtonEnabled(true);
			}
		} catch (NamingException exc) {
			// On a lookup failure, the error is logged and shown, and the table from any earlier
			// search remains.
			LOG.error("An error encountered during the LDAP lookup!", exc);
			setErrorMessage(messages.PeopleLookup_msgError);
		}
	}
	
	/**
	 * Sums the text lengths of all given fields and requires the total to exceed INPUT_LENGTH; for
	 * example, lengths 1 and 1 give 2, which fails.
	 */
	private boolean checkInputLength(Text... input) {
		final int totalLength = Arrays.stream(input)
				.mapToInt(txt -> txt.getText().length())
				.sum();
		if(totalLength > INPUT_LENGTH) {
			return true;
		}
		return false;
	}

	private class PeopleLabelProvider extends LabelProvider implements ITableLabelProvider {

		/**
		 * Column 0 is the family name, 1 the first name, 2 the mail and 3 the nethz, matching
		 * COL_TITLES; any other index shows a dash.
		 */
		@Override
		public String getColumnText(Object element, int columnIndex) {
			final PersonObject person = (PersonObject) element;
			switch (columnIndex) {
			case 0:
				return person.getFamilyname();
			case 1:
				return person.getFirstname();
			case 2:
				return person.getMail();
			case 3:
				return person.getNethz();
			}
			return "-";
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}

	/**
	 * Returns true and stores the person only when the first element of a structured selection is
	 * a PersonObject; an empty selection returns false and keeps the previous person.
	 */
	private boolean processSelection(ISelection selection) {
		if (!(selection instanceof IStructuredSelection)) {
			return false;
		}

		final Object selected = ((IStructuredSelection) selection).getFirstElement();
		if (selected instanceof PersonObject) {
			selectedPerson = (PersonObject) selected;
			return true;
		}
		return false;
	}

	private static class PeopleContentProvider implements IStructuredContentProvider {

		private static final long serialVersionUID = 1L;

		private final List<PersonObject> persons;

		private PeopleContentProvider(List<PersonObject> persons) {
			this.persons = persons;
		}

		@Override
		public Object[] getElements(Object inputElement) {
			final Object[] result = new Object[persons.size()];
			persons.toArray(result);
			return result;
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// always use the initial data set
		}

		@Override
		public void dispose() {
			persons.clear();
		}
	}

	private List<PersonObject> retrievePeople() throws NamingException {
		// Builds a new searcher on each call. A non-empty nethz selects searchByNethz; otherwise
		// name and first name are passed as typed, and one of them may be empty.
		return nethz.getText().isEmpty() ? 
				searcherSetUp().searchByName(name.getText(), firstname.getText())
				: searcherSetUp().searchByNethz(nethz.getText());
	}

	private LdapSearcher searcherSetUp() throws NamingException {
		final LdapSearcher out = new LdapSearcher();
		for (String filter : filters) {
			out.addFilter(filter);
		}
		return out;
	}

	private Label createLabel(Composite container, String labelText) {
		final Label label = new Label(container, SWT.NONE);
		label.setFont(FontUtil.getBoldFont(label));
		label.setLayoutData(GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).create());
		label.setText(labelText);
		return label;
	}
	
	@Override
	protected void constrainShellSize() {
		// Runs once the buttons exist, so OK can be disabled here; Search starts as the default
		// button for Enter.
		okButtonEnabled(false);
		getShell().setDefaultButton(search);
		
		super.constrainShellSize();
	}

	private void okButtonEnabled(boolean enabled) {
		// Switches both the enabled state of OK and the shell's default button, so Enter either
		// confirms a result or runs the search.
		final Button okButton = getButton(IDialogConstants.OK_ID);
		okButton.setEnabled(enabled);
		if (enabled) {
			getShell().setDefaultButton(okButton);
		} else {
			getShell().setDefaultButton(search);
		}
	}

	/**
	 * Not reset on Cancel, so the dialog's return code tells whether this person was confirmed;
	 * null if no search has returned rows.
	 */
	@Override
	public PersonObject getSelectedPerson() {
		return selectedPerson;
	}
}
