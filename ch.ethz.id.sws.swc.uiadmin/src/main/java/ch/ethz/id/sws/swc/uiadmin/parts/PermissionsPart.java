/*
 * Shows an editable table where each row is a permission and each column after the first is an
 * authorization group, with a checkbox image marking whether the group is mapped to the permission
 * in UserAdmin. postConstruct reads the group list once into authorizationGroups; the column
 * order, each row's mappings array and the JSON export all use that same list, so group i is
 * mappings[i] and table column i+1. Toggling a cell writes through UserAdminHelper at once. Below
 * the table, one button writes permissions.json to the working directory and another logs the
 * system properties and opens SmokeView.
 */
package ch.ethz.id.sws.swc.uiadmin.parts;

import ch.ethz.id.sws.swc.core.services.PermissionsClient;
import ch.ethz.id.sws.swc.core.util.UserAdminHelper;
import ch.ethz.id.sws.swc.services.IAuthorizationGroup;
import ch.ethz.id.sws.swc.services.IPermissionEntry;
import ch.ethz.id.sws.swc.services.user.IUserManager;
import ch.ethz.id.sws.swc.uiadmin.MessageRegistry;
import ch.ethz.id.sws.swc.uiadmin.Messages;
import ch.ethz.id.sws.swc.uiadmin.scr.AuthorizationGroupClient;
import ch.ethz.id.sws.swc.uiadmin.scr.Permissions;
import ch.ethz.id.sws.swc.uiadmin.util.Images;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.rap.json.JsonArray;
import org.eclipse.rap.json.JsonObject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.osgi.service.useradmin.UserAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PermissionsPart {

	private static final Logger LOG = LoggerFactory.getLogger(PermissionsPart.class);

	/**
	 * Passed as the first format argument of the export success message.
	 */
	private static final String NL = System.getProperty("line.separator");

	/**
	 * Pixel widths: COL_SMALL for each group checkbox column, COL_LARGE for the permission name
	 * column.
	 */
	private static final int COL_SMALL = 90;
	private static final int COL_LARGE = 500;

	private static final Image CHECKED = Images.CHECKED;
	private static final Image UNCHECKED = Images.UNCHECKED;
	
	/**
	 * Created once, when the class loads, on the default display. It is the background for the row
	 * whose entry equals Permissions.PN_MAP_PERMISSIONS.
	 */
	private static final Color DISABLED = new Color(Display.getDefault(), 224, 224, 235);
	
	/**
	 * Read by the export and handed to every PermissionModel so toggles change the same UserAdmin.
	 */
	@Inject
	private UserAdmin userAdmin;
	@Inject
	private MessageRegistry messageRegistry;

	/**
	 * Set in postConstruct. Its order fixes the group index used by the columns, the mappings
	 * arrays and the export.
	 */
	private List<IAuthorizationGroup> authorizationGroups;

	@PostConstruct
	public void postConstruct(
			Composite parent, 
			EMenuService menuService,
			PermissionsClient permissionsClient,
			AuthorizationGroupClient groups,
			@Optional IUserManager userManager) {

		// The same list instance goes to the table and stays in the field for the export, so both
		// walk the groups in the same order.
		authorizationGroups = groups.getGroups();

		parent.setLayout(GridLayoutFactory.fillDefaults().create());
		parent.setLayoutData(GridDataFactory.fillDefaults().create());

		// The parent grid has one column, so the table goes above the button row, and only the
		// table grabs the extra space.
		makeTable(parent, permissionsClient, authorizationGroups);
		showButtons(parent, permissionsClient);
	}

	private void showButtons(Composite parent, PermissionsClient permissionsClient) {

		Composite composite = new Composite(parent, SWT.NONE);

		// Two columns put the export button and the environment button side by side, in the order
		// they are created.
		composite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		composite.setLayoutData(GridDataFactory.fillDefaults().create());
		
		exportPermissions(composite, permissionsClient);
		showSmokeTest(composite);
	}

	private void showSmokeTest(Composite composite) {
		
		Button btnSmoke = new Button(composite, SWT.PUSH);
		messageRegistry.register(btnSmoke::setText, m -> m.PermissionsPart_bntEnvironment);
		
		btnSmoke.addSelectionListener(new SelectionAdapter () {

			private static final long serialVersionUID = 1L;

			@Override
			public void widgetSelected(SelectionEvent event) {
				// Log system properties
				LOG.info(System.getProperties().entrySet().stream()
					.map(e -> String.format("%s: %s", e.getKey(), e.getValue()))
					.collect(Collectors.joining("; ")));
				
				// Show system properties
				SmokeView dialog = new SmokeView(composite.getShell(), messageRegistry.getMessages());
				dialog.open();
			}
		});
	}

	private void exportPermissions(Composite composite, PermissionsClient permissionsClient) {
		Button btnExport = new Button(composite, SWT.PUSH);
		// Captured once when the button is made; both result dialogs read their texts from this
		// object rather than through register.
		Messages messages = messageRegistry.getMessages();
		messageRegistry.register(btnExport::setText, m -> m.PermissionsPart_bntExport);
	
		btnExport.addSelectionListener(new SelectionAdapter () {
			@Override
			public void widgetSelected(SelectionEvent event) {
	
				// Built at click time, so it reflects the UserAdmin mappings as they are now,
				// including edits made in the table.
				JsonObject json = createPermissionsJson(permissionsClient);
				// new File("") resolves against the process working directory, so the target is
				// <working dir>/permissions.json. Files.write with no options creates or truncates
				// it, and getBytes uses the platform default charset.
				File jsonFile = new File(new File("").getAbsolutePath(), "permissions.json");
				try {
					Files.write(jsonFile.toPath(), json.toString().getBytes());
				} catch (IOException exc) {
					LOG.error("An error occurred while exporting the permissions!", exc);
					// inform the user about the error
					MessageDialog.openError(composite.getShell(), messages.PermissionsPart_err_msg_title, messages.PermissionsPart_err_msg_desc);
					// Stops the success dialog from also opening after a failed write.
					return;
				}
				MessageDialog.openInformation(composite.getShell(), messages.PermissionsPart_success_msg_title, 
						String.format(messages.PermissionsPart_success_msg_desc, NL, jsonFile.getAbsolutePath()));
			}
		});
	}

	/**
	 * Maps each permission name to a JSON array of the names of groups that are members of it.
	 * With groups [A, B, C] where only A and C are members of p, the result is {"p":["A","C"]}. A
	 * permission with no member groups still gets an empty array.
	 */
	private JsonObject createPermissionsJson(PermissionsClient permissionsClient) {
		JsonObject json = new JsonObject();
		for (IPermissionEntry permission : permissionsClient.getPermissions()) {
			// The PN_MAP_PERMISSIONS entry, shown as a disabled row in the table, is left out of
			// the export.
			if (Permissions.PN_MAP_PERMISSIONS.equals(permission)) continue;

			String permissionName = permission.getPermissionName();
			// One checker per permission, reused for every group in the inner loop.
			UserAdminHelper.MemberChecker memberChecker = UserAdminHelper.getMemberChecker(userAdmin, permissionName);

			JsonArray groupsJson = new JsonArray();
			for (IAuthorizationGroup group : authorizationGroups) {

				String groupName = group.getName();
				if (memberChecker.check(groupName)) {
					groupsJson.add(groupName);
				}
			}
			json.add(permissionName, groupsJson);
		}

		return json;
	}

	private TableViewer makeTable(Composite parent, PermissionsClient permissionsClient, List<IAuthorizationGroup> groups ) {

		TableViewer viewer = new TableViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		// Rows come from the content provider, which rebuilds a PermissionModel for every
		// permission each time it is asked for elements.
		viewer.setContentProvider(new ViewContentProvider(permissionsClient, groups));
		viewer.setLabelProvider(new ViewLabelProvider());
		
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		
		// Without this the getToolTipText of the name column below would never be shown.
		ColumnViewerToolTipSupport.enableFor(viewer);
		
		TableViewerColumn column = createTableViewerColumn(viewer, COL_LARGE);
		TableColumn tableCol = column.getColumn();
		messageRegistry.register(tableCol::setText, m -> m.PermissionsPart_colPermission);
		column.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((PermissionModel) element).getName();
			}
			public String getToolTipText(Object element) {
				return ((PermissionModel) element).getDescription();
			}
			@Override
			public Color getBackground(Object element) {
				// Greys the row that cannot be edited; see isEnabled.
				if (!((PermissionModel) element).isEnabled()) {
					return DISABLED;					
				}
				return super.getBackground(element);
			}
		});

		// i is the group index, not the table column index. Column 0 holds the name, so group i
		// sits in table column i+1 while its label and editing providers both use i.
		int i = 0;
		for (IAuthorizationGroup group: groups) {
			column = createTableViewerColumnEdit(viewer, group.getName(), i, COL_SMALL);
			column.setLabelProvider(new CheckBoxLabelProvider(i));
			i++;
		}

		// The input object is not read by the content provider; setting it triggers the first
		// fetch from permissionsClient.
		viewer.setInput(this);
		
		return viewer;
	}

	
	/**
	 * Plain column with a fixed width that the user cannot drag to another position.
	 */
	private TableViewerColumn createTableViewerColumn(TableViewer table, int width) {
		TableViewerColumn column = new TableViewerColumn(table, SWT.NONE);
		TableColumn tableColumn = column.getColumn();
		tableColumn.setWidth(width);
		tableColumn.setMoveable(false);
		return column;
	}

	private TableViewerColumn createTableViewerColumnEdit(TableViewer table, String colData, int index, int width) {
		TableViewerColumn column = createTableViewerColumn(table, width);
		column.getColumn().setText(colData);
		// Uses the same group index as the column's CheckBoxLabelProvider, so display and edits
		// refer to the same mappings slot.
		column.setEditingSupport(new MapCellEditing(table, index));
		return column;
	}

	
	/**
	 * Non-static so getElements can reach the part's injected userAdmin.
	 */
	private class ViewContentProvider implements IStructuredContentProvider {

		private static final long serialVersionUID = 1L;
		private final PermissionsClient pc;
		private final List<IAuthorizationGroup> groups;

		public ViewContentProvider(PermissionsClient permissionsClient, List<IAuthorizationGroup> groups) {
			this.pc = permissionsClient;
			this.groups = groups;
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// do nothing
		}

		@Override
		public void dispose() {
			// do nothing
		}

		@Override
		public Object[] getElements(Object inputElement) {
			Collection<PermissionModel> out = new ArrayList<>();
			// Unlike the export, this includes the PN_MAP_PERMISSIONS entry; it appears as a
			// disabled row.
			for (IPermissionEntry permission: pc.getPermissions()) {
				out.add(new PermissionModel(permission, userAdmin, groups));
			}
			return out.toArray();
		}
	}
	
	
	/**
	 * Fallback for the viewer as a whole: the name for column 0 and "-" elsewhere, never an image.
	 * The per-column providers set in makeTable supply the actual cells.
	 */
	private class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {

		private static final long serialVersionUID = 1L;

		@Override
		public String getColumnText(Object element, int columnIndex) {
			PermissionModel permission = (PermissionModel) element;
			if (columnIndex == 0) {
				return permission.getName();
			}
			return "-";
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}

	/**
	 * One table row. It holds a snapshot of group memberships taken when it is built, then keeps
	 * that array and UserAdmin in step on each toggle.
	 */
	private static class PermissionModel {

		private final IPermissionEntry permission;
		private final boolean[] mappings;
		private final UserAdmin userAdmin;
		private final List<IAuthorizationGroup> authGroups;

		protected PermissionModel(IPermissionEntry permission, UserAdmin userAdmin, List<IAuthorizationGroup> authorizationGroups) {
			this.permission = permission;
			this.userAdmin = userAdmin;
			this.authGroups = authorizationGroups;
			// One flag per group; mappings[i] belongs to authGroups.get(i). An empty group list
			// gives a zero-length array, and the row shows only its name.
			this.mappings = new boolean[authGroups.size()];
			UserAdminHelper.MemberChecker memberChecker = UserAdminHelper.getMemberChecker(userAdmin, permission.getPermissionName());
			int i = 0;
			for (IAuthorizationGroup group: authGroups) {
				this.mappings[i++] = memberChecker.check(group.getName());
			}
		}

		public String getName() { 
			return permission.getPermissionName(); 
		}

		public String getDescription() { 
			return permission.getPermissionDescription(); 
		}

		public boolean getMapping(int index) {
			return mappings[index];
		}

		/**
		 * Flips the local flag first, then writes the new state. For example, if mappings[2] was
		 * false it becomes true and group 2 is mapped to this permission; if it was true, the
		 * group is removed instead.
		 */
		public void toggleMapping(int index) {
			this.mappings[index] = !this.mappings[index];
			
			if (this.mappings[index]) {
				UserAdminHelper.mapGroupToPermission(this.userAdmin, this.authGroups.get(index).getName(), getName());
			} else {
				UserAdminHelper.removeGroupFromPermission(this.userAdmin, this.authGroups.get(index).getName(), getName());
			}
		}

		/**
		 * False only for the entry equal to Permissions.PN_MAP_PERMISSIONS. That row is greyed out
		 * and ignores edits.
		 */
		public boolean isEnabled() {
			return !Permissions.PN_MAP_PERMISSIONS.equals(permission);
		}
	}

	/**
	 * Draws a group cell as the CHECKED or UNCHECKED image from the row's mapping at the stored
	 * group index.
	 */
	private static class CheckBoxLabelProvider extends ColumnLabelProvider {

		
		private static final long serialVersionUID = 1L;
		private final int index;

		protected CheckBoxLabelProvider(int index) {
			this.index = index;
		}

		@Override
		public String getText(Object element) {
			// No text, so the cell shows only the image.
			return null;
		}

		@Override
		public Image getImage(Object element) {
			return ((PermissionModel) element).getMapping(index) ? CHECKED : UNCHECKED;
		}

		@Override
		public Color getBackground(Object element) {
			if (!((PermissionModel) element).isEnabled()) {
				return DISABLED;					
			}
			return super.getBackground(element);
		}
	}
	
	/**
	 * Makes each group cell toggle its mapping when edited; index is the group index shared with
	 * the column's label provider.
	 */
	private static class MapCellEditing extends EditingSupport {

		
		private static final long serialVersionUID = 1L;
		private final ColumnViewer viewer;
		private final int index;


		public MapCellEditing(ColumnViewer viewer, int index) {
			super(viewer);
			this.viewer = viewer;
			this.index = index;
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			// The checkbox editor has no control of its own. Activating the cell flips the value
			// from getValue and hands it straight to setValue.
			return new CheckboxCellEditor(null, SWT.CHECK);
		}

		@Override
		protected boolean canEdit(Object element) {
			// Every row is accepted here; the disabled row is filtered in setValue instead.
			return true;
		}

		@Override
		protected Object getValue(Object element) {
			return ((PermissionModel) element).getMapping(index);
		}

		@Override
		protected void setValue(Object element, Object value) {
			// The value argument is not read; the model flips its own flag, which gives the same
			// result as the editor's flip of getValue. Edits on the disabled row are dropped
			// without touching UserAdmin.
			if (((PermissionModel) element).isEnabled()) {
				((PermissionModel) element).toggleMapping(index);
				// Redraws the row so the checkbox image shows the new state.
				this.viewer.update(element, null);
			}
		}
	}
}
