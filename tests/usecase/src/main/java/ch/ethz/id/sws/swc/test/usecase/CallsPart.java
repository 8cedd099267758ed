/*
 * Builds one test part whose widgets all report to a single status label at the top: the table
 * editors' save callback, the JSON button and the Changed? button write their results there. The
 * rows list has a fixed size, but its Row objects are mutable, so the table editors change them in
 * place and the table and CSV download both read the current values. table() builds the viewer and
 * wires one editing support per column through column(), and each column takes its text and image
 * from one shared RowLabels by index.
 */
package ch.ethz.id.sws.swc.test.usecase;

import ch.ethz.id.sws.swc.core.edit.support.CheckBoxEditingSupport;
import ch.ethz.id.sws.swc.core.edit.support.DateEditingSupport;
import ch.ethz.id.sws.swc.core.edit.support.SelectionEditingSupport;
import ch.ethz.id.sws.swc.core.edit.support.SelectionProvider;
import ch.ethz.id.sws.swc.core.edit.support.TextFieldEditingSupport;
import ch.ethz.id.sws.swc.core.json.JsonClient;
import ch.ethz.id.sws.swc.core.util.CSVCreator;
import ch.ethz.id.sws.swc.core.util.CheckBoxImages;
import ch.ethz.id.sws.swc.core.util.DownloadServiceHandler;
import ch.ethz.id.sws.swc.core.util.DownloadServiceHandler.FileNameDecoration;
import ch.ethz.id.sws.swc.core.util.FailsafeRunner;
import ch.ethz.id.sws.swc.core.util.TableHelper;
import ch.ethz.id.sws.swc.core.util.dnd.DropTargetFactory;
import ch.ethz.id.sws.swc.core.util.dnd.FileType;
import ch.ethz.id.sws.swc.core.util.dnd.IEntityWrapper;
import ch.ethz.id.sws.swc.rte.RichTextWidget;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.annotation.PostConstruct;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.client.service.UrlLauncher;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The part of the test use case, doing what a use-case bundle does with the core's calls: a table edited
 * in place, its CSV download, a call to a JSON service run with retries, an upload into an entity that is
 * then viewed, and a rich text editor.
 */
public class CallsPart {

	/**
	 * Day pattern for table cells, the save message and the CSV; each use makes a new
	 * SimpleDateFormat, as that class keeps state while formatting.
	 */
	private static final String DAY = "yyyy-MM-dd";

	/**
	 * GregorianCalendar counts months from 0, so month 0 is January and month 5 is June.
	 */
	private final List<Row> rows = List.of(new Row("Alice Keller", true, new GregorianCalendar(2024, 0, 31).getTime(), "Admin"),
			new Row("Bob Meier", false, new GregorianCalendar(2024, 5, 1).getTime(), "User"));

	@PostConstruct
	public void create(Composite parent, IEclipseContext context) {
		parent.setLayout(new GridLayout());
		Label status = new Label(parent, SWT.NONE);
		status.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		Composite buttons = new Composite(parent, SWT.NONE);
		buttons.setLayout(new RowLayout());
		button(buttons, "CSV", this::download);
		// health() blocks inside the listener, so the UI waits until the request answers or gives
		// up.
		button(buttons, "JSON", () -> status.setText(health()));
		table(parent, status);
		new DropTargetFactory(parent, new Entity(), context).setText("Drop an image").setType(FileType.IMAGE)
				.setWidthHint(600).create();
		RichTextWidget text = new RichTextWidget(parent, true);
		text.setLayoutData(new GridData(600, 150));
		text.setText("<p>3 &gt; 2</p>&lt;ul>&lt;li>stored item&lt;/li>&lt;/ul>");
		button(parent, "Changed?", () -> status.setText("changed " + text.hasChanged()));
	}

	private static void button(Composite parent, String text, Runnable action) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.addListener(SWT.Selection, event -> action.run());
	}

	private void table(Composite parent, Label status) {
		// the table helper fits the table into the client area its parent has when the table is built
		Composite holder = new Composite(parent, SWT.NONE);
		holder.setLayout(new GridLayout());
		holder.setSize(500, 200);
		ITableLabelProvider labels = new RowLabels();
		// Ignores the viewer input and always returns the rows field.
		IStructuredContentProvider content = new ArrayContentProvider() {
			private static final long serialVersionUID = 1L;

			@Override
			public Object[] getElements(Object input) {
				return rows.toArray();
			}
		};
		// Titles and widths pair by index; column() later fetches columns 0 to 3 from the table,
		// and SWT throws for an index that has no column, so both arrays need four entries.
		TableViewer viewer = TableHelper.createTable(holder, content, labels,
				new String[] { "Name", "Active", "Date", "Role" }, new int[] { 150, 60, 120, 100 }).build();
		// The callback handed to every editing support; for example, unchecking Active on a row
		// with role Admin shows "saved <name> false <day> Admin".
		Consumer<Row> saver = row -> status.setText(String.join(" ", "saved", row.name, String.valueOf(row.active),
				new SimpleDateFormat(DAY).format(row.date), row.role));
		// Each editing support gets a getter and a setter on Row; the setter casts the editor's
		// value, so the columns expect a String, a Boolean, a Date and a role String in that
		// order.
		column(viewer, 0, labels,
				new TextFieldEditingSupport<Row>(viewer, saver, row -> row.name, (row, value) -> row.name = (String) value));
		column(viewer, 1, labels, new CheckBoxEditingSupport<Row>(viewer, saver, row -> row.active,
				(row, value) -> row.active = (Boolean) value));
		column(viewer, 2, labels, DateEditingSupport.<Row>createDateEditing(viewer, saver, row -> row.date,
				(row, value) -> row.date = (Date) value));
		// The role choices are User and Admin, each labelled by its own string.
		column(viewer, 3, labels, new SelectionEditingSupport<Row>(viewer, saver, row -> row.role,
				(row, value) -> row.role = (String) value, new SelectionProvider<>(List.of("User", "Admin"), role -> role)));
		// Refreshes once the label providers and editing supports are set, so the rows are drawn
		// through them.
		viewer.refresh();
	}

	private static void column(TableViewer viewer, int index, ITableLabelProvider labels, EditingSupport editing) {
		// Wraps a column the table helper already made instead of adding a new one, and routes its
		// text and image to RowLabels with this column's index.
		TableViewerColumn column = new TableViewerColumn(viewer, viewer.getTable().getColumn(index));
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return labels.getColumnText(element, index);
			}

			@Override
			public Image getImage(Object element) {
				return labels.getColumnImage(element, index);
			}
		});
		column.setEditingSupport(editing);
	}

	private void download() {
		// The four processors match the four titles in order; Active is written as true or false
		// and the date with DAY.
		DownloadServiceHandler.register(new CSVCreator<>(rows).setColumnTitles("Name", "Active", "Date", "Role")
				.setProcessors(row -> row.name, row -> String.valueOf(row.active),
						row -> new SimpleDateFormat(DAY).format(row.date), row -> row.role));
		// Opens the download URL through RAP's client UrlLauncher service.
		RWT.getClient().getService(UrlLauncher.class)
				.openURL(DownloadServiceHandler.createDownloadUrl("rows", FileNameDecoration.PLAIN));
	}

	/** The health service of this application, asked as JSON over HTTP at the address the browser uses. */
	private static String health() {
		// getRequestURL leaves out the query string, so appending a new "?" gives a URL whose only
		// parameter is servicehandler=health, on the same server the browser reached.
		String url = RWT.getRequest().getRequestURL() + "?servicehandler=health";
		List<Object> answer = new ArrayList<>();
		try {
			// Runs the request through FailsafeRunner with IOException as its exception type and
			// waits at most 60 seconds; the parsed map goes into answer because the lambda can
			// pass results out only through a captured object.
			new FailsafeRunner<>(IOException.class).run(() -> answer.addAll(new JsonClient(url).setTimeout(5000)
					.getResponse((json, mapper) -> {
						try {
							return List.of(mapper.readValue(json, Map.class));
						} catch (IOException e) {
							// readValue throws the checked IOException, which the response lambda
							// cannot declare, so it is wrapped and ends up in the catch below.
							throw new IllegalStateException(e);
						}
					}))).get(60, TimeUnit.SECONDS);
			return "health " + answer;
		} catch (Throwable e) {
			return "health failed: " + e;
		}
	}

	/**
	 * Mutable holder of one table row; the editing supports' setters write these fields directly.
	 */
	private static final class Row {
		private String name;
		private boolean active;
		private Date date;
		private String role;

		private Row(String name, boolean active, Date date, String role) {
			this.name = name;
			this.active = active;
			this.date = date;
			this.role = role;
		}
	}

	private static final class RowLabels extends LabelProvider implements ITableLabelProvider {
		private static final long serialVersionUID = 1L;

		@Override
		public Image getColumnImage(Object element, int column) {
			// Only the Active column shows an image, a checked or unchecked box; its text is empty
			// through the default case of getColumnText.
			return column != 1 ? null : ((Row) element).active ? CheckBoxImages.CHECKED : CheckBoxImages.UNCHECKED;
		}

		@Override
		public String getColumnText(Object element, int column) {
			Row row = (Row) element;
			switch (column) {
			case 0:
				return row.name;
			case 2:
				return new SimpleDateFormat(DAY).format(row.date);
			case 3:
				return row.role;
			default:
				return "";
			}
		}
	}

	/** The entity a file is uploaded into and viewed from. */
	private static final class Entity implements IEntityWrapper {
		private String name;
		private byte[] data;

		@Override
		public void setName(String name) {
			this.name = name;
		}

		@Override
		public Optional<String> getName() {
			return Optional.ofNullable(name);
		}

		@Override
		public void setInput(byte[] data) {
			this.data = data;
		}

		@Override
		public byte[] getData() {
			return data;
		}

		@Override
		public Integer getSize() {
			// Gives 0 before any upload and after setEmpty, which sets data to null.
			return data == null ? 0 : data.length;
		}

		@Override
		public void setEmpty() {
			// Sets name to an empty string rather than null, so getName still returns a present
			// Optional afterwards.
			name = "";
			data = null;
		}
	}
}
