/*
 * Drives the SWC helper's contributions in the running workbench and checks the files they write.
 * Each test opens a wizard, the preference page or the export command, and fills widgets picked by
 * their index in the page. It then presses Finish or OK and reads the results through Files2. The
 * tests share one workspace: c to i work in ch.test.swc from b, f to i in ch.test.swc.data from e,
 * and b expects the default a restored. They pass only when run in letter order. Blocking dialogs
 * are opened through Display.asyncExec, which leaves this thread free to wait for the next shell.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.ethz.id.sws.swc.helper.plug.bundle.Messages;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.FieldExtractor.FieldValues;
import ch.ethz.id.sws.swc.helper.plug.bundle.wizards.page.AbstractFieldOrderPage;
import ch.ethz.id.sws.swc.helper.plug.bundle.wizards.page.NewModelViewPage;
import ch.ethz.id.sws.swc.helper.plug.bundle.wizards.page.NewModelViewPage2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.NewWizardAction;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the SWC helper as a user runs them in the IDE, each through the plug-in's registration (new wizard,
 * preference page, command) as the workbench joins it: the preference page (H9), a new SWC project (H1), a
 * use-case bundle (H2) and its test fragment (H3), a persistence bundle (H4), the edit view (H5) and the table
 * view (H6) of a model class, a part added to a fragment (H7) and the build export (H8). The later jobs work in the
 * project the earlier ones made.
 */
public class JobsTest {

	/**
	 * Ids of the plug-in's wizards, preference page and command are this prefix plus a local name,
	 * e.g. PREFIX + "wizards.NewSWCProject".
	 */
	private static final String PREFIX = "ch.ethz.id.sws.swc.helper.plug.bundle.";
	private static final String SWC = "ch.test.swc";

	private final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

	@Test
	public void a_h9_preferencePageSavesItsValuesAndRestoresTheDefaults() throws Exception {
		PreferenceDialog dialog = openPreferences();
		Ui.sync(() -> {
			// The first Text is the value stored under targetSWC; OK writes it to the secure
			// storage node read below.
			fields(dialog).get(0).setText("http://localhost/swc/");
			Ui.press(Ui.button(dialog.getShell(), IDialogConstants.OK_ID));
			return null;
		});
		ISecurePreferences node = SecurePreferencesFactory.getDefault().node("ethz_swc_create");
		assertEquals("http://localhost/swc/", node.get("targetSWC", null));
		assertEquals("http://download.eclipse.org/rt/rap/3.17", node.get("targetRAP", null));

		PreferenceDialog again = openPreferences();
		String restored = Ui.sync(() -> {
			// Restore Defaults only fills the fields. Closing without OK acts as Cancel, so the
			// stored value stays as typed, as the check after this block confirms.
			Ui.press(Ui.button(again.getShell(), "Restore &Defaults"));
			String shown = fields(again).get(0).getText();
			assertTrue(Ui.button(again.getShell(), IDialogConstants.OK_ID).isEnabled(), "the defaults are valid");
			again.close();
			return shown;
		});
		// The restored default is the core update location that b_h1 expects in the generated
		// target file.
		assertEquals("https://updates.example/core_update/", restored);
		assertEquals("http://localhost/swc/", node.get("targetSWC", null), "Cancel keeps the stored value");
		PreferenceDialog last = openPreferences();
		// Restoring the defaults and then pressing OK stores them, which leaves targetSWC at its
		// default for the later tests.
		Ui.sync(() -> {
			Ui.press(Ui.button(last.getShell(), "Restore &Defaults"));
			Ui.press(Ui.button(last.getShell(), IDialogConstants.OK_ID));
			return null;
		});
		assertEquals("https://updates.example/core_update/", node.get("targetSWC", null));
	}

	@Test
	public void b_h1_newSwcProjectHasItsTychoBuild() throws Exception {
		WizardDialog dialog = Ui.openWizard(PREFIX + "wizards.NewSWCProject", StructuredSelection.EMPTY);
		Ui.sync(() -> {
			// Text fields in page order: 0 is the project id, 2 the label and 3 a short name
			// derived from the label.
			List<Text> texts = Ui.find((Composite) dialog.getCurrentPage().getControl(), Text.class);
			texts.get(2).setText("Test App");
			// Finish stays disabled while either the id or the label is empty; each case is
			// checked on its own.
			assertFalse(Ui.canFinish(dialog), "Finish without project name");
			texts.get(2).setText("");
			texts.get(0).setText(SWC);
			assertFalse(Ui.canFinish(dialog), "Finish without label and id");
			texts.get(2).setText("Test App");
			// The short name follows the label: Test App gives testapp, in lower case without the
			// space.
			assertEquals("testapp", texts.get(3).getText());
			return null;
		});
		Ui.finish(dialog);

		IProject swc = root.getProject(SWC);
		assertTrue(swc.exists());
		// Each check reads one generated file with XPath. Together they show the root pom naming
		// the configuration project as its parent, and the releng, product, target, bundles, tests
		// and features files linking to one another by these ids.
		assertEquals(SWC + ".root", Files2.xpath(swc.getFile("pom.xml"), "/project/artifactId"));
		assertEquals("./releng/" + SWC + ".configuration", Files2.xpath(swc.getFile("pom.xml"), "/project/parent/relativePath"));
		assertEquals(SWC + ".target", Files2.xpath(swc.getFile("releng/" + SWC + ".configuration/pom.xml"),
				"/project/build/plugins/plugin[2]/configuration/target/artifact/artifactId"));
		assertEquals(SWC + ".product", Files2.xpath(swc.getFile("releng/pom.xml"), "/project/modules/module[2]"));
		assertEquals(SWC + ".releng", Files2.xpath(swc.getFile("releng/" + SWC + ".product/pom.xml"), "/project/parent/artifactId"));
		assertEquals(SWC + ".feature", Files2.xpath(swc.getFile("releng/" + SWC + ".product/" + SWC + ".product"), "/product/features/feature/@id"));
		assertEquals(SWC + ".product", Files2.xpath(swc.getFile("releng/" + SWC + ".product/" + SWC + ".product"), "/product/@uid"));
		// Expects the default that a_h9 left stored, so this check relies on that test having run
		// first.
		assertEquals("https://updates.example/core_update/", Files2.xpath(swc.getFile("releng/" + SWC + ".target/" + SWC + ".target.target"),
				"/target/locations/location[unit/@id='ch.ethz.id.sws.swc.core']/repository/@location"));
		assertEquals(SWC + ".releng", Files2.xpath(swc.getFile("releng/" + SWC + ".target/pom.xml"), "/project/parent/artifactId"));
		assertEquals(SWC + ".bundles", Files2.xpath(swc.getFile("bundles/pom.xml"), "/project/artifactId"));
		assertEquals(SWC + ".tests", Files2.xpath(swc.getFile("tests/pom.xml"), "/project/artifactId"));
		assertEquals(SWC + ".feature", Files2.xpath(swc.getFile("features/pom.xml"), "/project/modules/module"));
		assertEquals("Test App Feature", Files2.xpath(swc.getFile("features/" + SWC + ".feature/feature.xml"), "/feature/@label"));
		assertEquals("tycho-build", Files2.xpath(swc.getFile(".mvn/extensions.xml"), "/extensions/extension/artifactId"));
		assertTrue(Files2.read(swc.getFile("Jenkinsfile")).contains("testapp"));
		assertTrue(Files2.read(swc.getFile("Dockerfile")).contains("gradle/org.eclipse.osgi_3.16.300.v20210525-1715.jar"));
		// The jar the Dockerfile names is copied into gradle/ and is a real bundle: its symbolic
		// name, before any ';' attribute, is org.eclipse.osgi.
		try (JarFile osgi = new JarFile(Files2.path(swc.getFile("gradle/org.eclipse.osgi_3.16.300.v20210525-1715.jar")).toFile())) {
			assertEquals("org.eclipse.osgi", osgi.getManifest().getMainAttributes().getValue("Bundle-SymbolicName").split(";")[0]);
		}
		// The nested product, target and feature folders are also imported as open projects.
		for (String nested : new String[] { ".product", ".target", ".feature" }) {
			assertTrue(root.getProject(SWC + nested).isOpen(), SWC + nested + " is imported");
		}

		// a project whose folder is taken by a file: the error shows and the wizard stays open
		Files.writeString(Files2.path(root).resolve("ch.test.taken"), "");
		WizardDialog taken = Ui.openWizard(PREFIX + "wizards.NewSWCProject", StructuredSelection.EMPTY);
		Ui.sync(() -> {
			List<Text> texts = Ui.find((Composite) taken.getCurrentPage().getControl(), Text.class);
			texts.get(0).setText("ch.test.taken");
			texts.get(2).setText("Taken");
			return null;
		});
		// Finish is pressed later on the display thread, so this thread is free to wait for the
		// error dialog the press opens.
		Display.getDefault().asyncExec(() -> Ui.press(Ui.button(taken.getShell(), IDialogConstants.FINISH_ID)));
		Ui.close(Ui.waitForShell(Messages.NewSWCProject_error_title, 30));
		// close() returns true only when the dialog closes now. A non-null shell together with
		// true shows that the failure left the wizard open.
		assertTrue(Ui.sync(() -> taken.getShell() != null && taken.close()), "the wizard stays open");
	}

	@Test
	public void c_h2_newUseCaseBundleInTheSwcProject() throws Exception {
		IProject swc = root.getProject(SWC);
		// With the SWC project selected, the wizard fills the parent field with that project's id.
		WizardDialog dialog = Ui.openWizard(PREFIX + "wizards.NewSWCUcProject", new StructuredSelection(swc));
		Ui.sync(() -> {
			List<Text> texts = Ui.find((Composite) dialog.getCurrentPage().getControl(), Text.class);
			assertEquals(SWC, texts.get(0).getText());
			texts.get(1).setText(SWC + ".uc");
			texts.get(2).setText("Test UC");
			// Clearing the label after typing it brings up the mandatory-field error and disables
			// Finish.
			texts.get(2).setText("");
			assertEquals(Messages.RequiredText_mandatory_err, dialog.getErrorMessage());
			assertFalse(Ui.canFinish(dialog), "Finish without label");
			texts.get(2).setText("Test UC");
			Ui.press(Ui.button(dialog.getShell(), Messages.NewUseCaseWizardPage_btn_app));
			// The fourth field, set after pressing the application button, becomes the contextName
			// found in the generated UcApplication.
			texts.get(3).setText("test");
			return null;
		});
		Ui.finish(dialog);

		IProject uc = root.getProject(SWC + ".uc");
		// The new project lives in the SWC project's bundles folder, not at the workspace root.
		assertEquals(Files2.path(swc.getFolder("bundles/" + SWC + ".uc")), Files2.path(uc));
		Attributes manifest = Files2.manifest(uc.getFile("META-INF/MANIFEST.MF"));
		assertEquals(SWC + ".uc;singleton:=true", manifest.getValue("Bundle-SymbolicName"));
		assertEquals("Test UC", manifest.getValue("Bundle-Name"));
		IFolder pkg = uc.getFolder("src/ch/test/swc/uc");
		assertTrue(Files2.java(pkg.getFile("UseCase.java")).contains("new MenuContainer(\"Test UC\")"));
		assertTrue(Files2.java(pkg.getFile("UcApplication.java")).contains("contextName=test"));
		Files2.java(pkg.getFile("MessageRegistry.java"));
		Files2.java(pkg.getFile("Messages.java"));
		assertTrue(pkg.getFile("messages.properties").exists());
		assertTrue(uc.getFile("Jenkinsfile").exists());
		assertTrue(Files2.read(uc.getFile("build.properties")).contains("OSGI-INF/"));
		// The bundle is also added as a module of bundles/pom.xml and as a plug-in of the feature.
		assertEquals(SWC + ".uc", Files2.xpath(swc.getFile("bundles/pom.xml"), "/project/modules/module"));
		assertEquals(SWC + ".uc", Files2.xpath(swc.getFile("features/" + SWC + ".feature/feature.xml"), "/feature/plugin/@id"));
	}

	@Test
	public void d_h3_newUseCaseTestFragment() throws Exception {
		IProject swc = root.getProject(SWC);
		// Started on the use-case bundle, the wizard still fills in the SWC project id as the
		// parent.
		WizardDialog dialog = Ui.openWizard(PREFIX + "wizards.NewSWCTestUcProject", new StructuredSelection(root.getProject(SWC + ".uc")));
		Ui.sync(() -> {
			List<Text> texts = Ui.find((Composite) dialog.getCurrentPage().getControl(), Text.class);
			assertEquals(SWC, texts.get(0).getText());
			texts.get(1).setText(SWC + ".uc.tests");
			texts.get(2).setText("Test UC Tests");
			assertFalse(Ui.canFinish(dialog), "Finish without host bundle");
			texts.get(3).setText(SWC + ".uc");
			return null;
		});
		Ui.finish(dialog);

		IProject tests = root.getProject(SWC + ".uc.tests");
		assertEquals(Files2.path(swc.getFolder("tests/" + SWC + ".uc.tests")), Files2.path(tests));
		Attributes manifest = Files2.manifest(tests.getFile("META-INF/MANIFEST.MF"));
		// The host id typed into the fourth field appears in Fragment-Host with bundle-version
		// 1.0.0.
		assertEquals(SWC + ".uc;bundle-version=\"1.0.0\"", manifest.getValue("Fragment-Host"));
		assertTrue(tests.getFolder("src").exists());
		assertTrue(Files2.read(tests.getFile(".classpath")).contains("kind=\"src\" path=\"src\""));
	}

	@Test
	public void e_h4_newPersistenceBundle() throws Exception {
		IProject swc = root.getProject(SWC);
		Path driver = Files.createTempDirectory("driver").resolve("test-driver.jar");
		// Writes a small file named test-driver.jar into a temporary folder; the wizard copies it
		// to lib/ and lists it on the Bundle-ClassPath.
		Files.write(driver, new byte[] { 'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		WizardDialog dialog = Ui.openWizard(PREFIX + "wizards.NewSWCPersistProject", new StructuredSelection(swc));
		Ui.sync(() -> {
			List<Text> texts = Ui.find((Composite) dialog.getCurrentPage().getControl(), Text.class);
			// The id field starts filled with the parent id followed by a dot.
			assertEquals(SWC + ".", texts.get(1).getText());
			texts.get(1).setText(SWC + ".data");
			texts.get(2).setText("Library Data");
			texts.get(3).setText("library");
			texts.get(4).setText("LibraryJDBCDataHandler");
			assertFalse(Ui.canFinish(dialog), "Finish without factory and driver");
			texts.get(5).setText("LibraryDBHelperFactory");
			texts.get(6).setText(driver.toString());
			// An id that already names a workspace project disables Finish; the valid id is then
			// typed back in.
			texts.get(1).setText(SWC + ".uc");
			assertFalse(Ui.canFinish(dialog), "Finish with the id of an existing project");
			texts.get(1).setText(SWC + ".data");
			// This is the combo's initial choice; the persistence.xml check below expects the
			// matching provider class.
			assertEquals("EclipseLink", Ui.find((Composite) dialog.getCurrentPage().getControl(), Combo.class).get(0).getText());
			return null;
		});
		Ui.finish(dialog);

		IProject data = root.getProject(SWC + ".data");
		assertEquals(Files2.path(swc.getFolder("bundles/" + SWC + ".data")), Files2.path(data));
		Attributes manifest = Files2.manifest(data.getFile("META-INF/MANIFEST.MF"));
		assertEquals(".,lib/test-driver.jar", manifest.getValue("Bundle-ClassPath"));
		assertTrue(data.getFile("lib/test-driver.jar").exists());
		assertEquals("library", Files2.xpath(data.getFile("META-INF/persistence.xml"), "/persistence/persistence-unit/@name"));
		assertEquals("org.eclipse.persistence.jpa.PersistenceProvider",
				Files2.xpath(data.getFile("META-INF/persistence.xml"), "/persistence/persistence-unit/provider"));
		assertEquals("ethz.swc.data.jdbc", Files2.xpath(data.getFile("OSGI-INF/metatype/SwcDataMetatype.xml"), "/MetaData/Designate/@pid"));

		// Generated services sit in package ch.test.swc.data.service, and each component XML in
		// OSGI-INF is named after its class's full name.
		String handler = SWC + ".data.service.LibraryJDBCDataHandler";
		String factory = SWC + ".data.service.LibraryDBHelperFactory";
		assertEquals(handler, Files2.xpath(data.getFile("OSGI-INF/" + handler + ".xml"), "/component/implementation/@class"));
		assertEquals(handler, Files2.xpath(data.getFile("OSGI-INF/" + handler + ".xml"), "/component/service/provide/@interface"));
		assertEquals(factory, Files2.xpath(data.getFile("OSGI-INF/" + factory + ".xml"), "/component/implementation/@class"));
		// The factory component references the handler and binds it through
		// setLibraryJDBCDataHandler, the method the Java check below finds in the factory source.
		assertEquals(handler, Files2.xpath(data.getFile("OSGI-INF/" + factory + ".xml"), "/component/reference/@interface"));
		assertEquals("setLibraryJDBCDataHandler", Files2.xpath(data.getFile("OSGI-INF/" + factory + ".xml"), "/component/reference/@bind"));

		IFolder service = data.getFolder("src/ch/test/swc/data/service");
		assertTrue(Files2.java(service.getFile("LibraryJDBCDataHandler.java")).contains("\"library\""));
		assertTrue(Files2.java(service.getFile("LibraryDBHelperFactory.java")).contains("public void setLibraryJDBCDataHandler(final LibraryJDBCDataHandler"));
		Files2.java(service.getFile("DBHelper.java"));
		Files2.java(data.getFile("src/ch/test/swc/data/internal/service/DBHelperImpl.java"));
		Files2.java(data.getFile("src/ch/test/swc/data/internal/service/NoOpDBHelper.java"));
		assertTrue(data.getFolder("src/ch/test/swc/data/model").exists());
		assertEquals(SWC + ".data", Files2.xpath(swc.getFile("bundles/pom.xml"), "/project/modules/module[2]"));
	}

	@Test
	public void f_h5_editViewShowsTheModelFieldsInTheChosenOrder() throws Exception {
		IProject data = root.getProject(SWC + ".data");
		// Writes the Book source into the model package; its compilation unit is the wizard's
		// selection.
		IFile book = create(data.getFile("src/ch/test/swc/data/model/Book.java"), BOOK);
		IJavaProject javaProject = JavaCore.create(data);
		WizardDialog dialog = Ui.openWizard(PREFIX + "wizards.NewSWCModelView",
				new StructuredSelection(JavaCore.createCompilationUnitFrom(book)));
		Ui.sync(() -> {
			NewModelViewPage page = (NewModelViewPage) dialog.getCurrentPage();
			// The view is generated into package ch.test.swc.data.view.
			page.setPackageFragment(page.getPackageFragmentRoot().getPackageFragment(SWC + ".data.view"), true);
			// the user types the model class
			Text modelClass = Ui.find((Composite) page.getControl(), Text.class).get(4);
			String typed = SWC + ".data.model.Book";
			// Typing one character at a time fires a modify event for each prefix, as keystrokes
			// would. The page then names the view after the class: Book gives BookEditView.
			for (int i = 1; i <= typed.length(); i++) {
				modelClass.setText(typed.substring(0, i));
			}
			assertEquals("BookEditView", page.getTypeName());
			IWizardPage order = page.getNextPage();
			dialog.showPage(order);
			// the user drags "pages" to the top, as the page's drop listener does
			TableViewer table = fieldsTable(order);
			FieldValues[] fields = (FieldValues[]) table.getInput();
			// The list holds the four fields in source order; neither id nor getSummary is among
			// them.
			assertEquals("[title, published, available, pages]", names(fields));
			// New input in the order pages, title, published, available, taken from indices 3, 0,
			// 1 and 2 of the list above.
			table.setInput(new FieldValues[] { fields[3], fields[0], fields[1], fields[2] });
			IWizardPage helper = order.getNextPage();
			dialog.showPage(helper);
			// The next page is already filled with the factory class from e_h4.
			assertEquals("LibraryDBHelperFactory", Ui.find((Composite) helper.getControl(), Text.class).get(0).getText());
			return null;
		});
		Ui.finish(dialog);

		String view = Files2.java(data.getFile("src/ch/test/swc/data/view/BookEditView.java"));
		assertTrue(view.contains("public class BookEditView extends Dialog"), view);
		assertTrue(view.contains("import " + SWC + ".data.service.LibraryDBHelperFactory;"), view);
		assertTrue(view.contains("import " + SWC + ".data.service.DBHelper;"), view);
		int pages = view.indexOf("final Label lblPages");
		int title = view.indexOf("final Label lblTitle");
		int published = view.indexOf("final Label lblPublished");
		int available = view.indexOf("final Label lblAvailable");
		// indexOf gives -1 for a missing label, so 0 < pages also shows that each label is
		// present. The chain shows the labels follow the reordered fields.
		assertTrue(0 < pages && pages < title && title < published && published < available, view);
		// The generated type is known to the data project's Java model.
		assertTrue(javaProject.findType(SWC + ".data.view.BookEditView") != null);
	}

	@Test
	public void g_h6_tableViewShowsTheCheckedFields() throws Exception {
		IProject data = root.getProject(SWC + ".data");
		WizardDialog dialog = Ui.openWizard(PREFIX + "wizards.NewSWCModelToTableView", new StructuredSelection(
				JavaCore.createCompilationUnitFrom(data.getFile("src/ch/test/swc/data/view/BookEditView.java"))));
		Ui.sync(() -> {
			NewModelViewPage2 page = (NewModelViewPage2) dialog.getCurrentPage();
			// The selection is the edit view's unit, so the model class is set on the page
			// directly.
			page.setModelClass(SWC + ".data.model.Book");
			assertEquals("BookTableView", page.getTypeName());
			// The editable option makes the generated view edit its cells, checked below as
			// TextFieldEditingSupport.
			Ui.press(Ui.button(dialog.getShell(), Messages.NewModelViewPage2_btnEditable));
			List<Text> texts = Ui.find((Composite) page.getControl(), Text.class);
			// The second-to-last Text takes the helper factory's full class name.
			texts.get(texts.size() - 2).setText(SWC + ".data.service.LibraryDBHelperFactory");
			IWizardPage selection = page.getNextPage();
			dialog.showPage(selection);
			// the user unchecks "pages"
			Table table = Ui.find((Composite) selection.getControl(), Table.class).get(0);
			// Item 3 is pages. This table lists the fields in source order, untouched by the order
			// chosen in f_h5.
			TableItem pages = table.getItem(3);
			assertTrue(pages.getChecked());
			pages.setChecked(false);
			// setChecked sends no event, so a Selection event with detail CHECK is sent by hand
			// for the page's listener to see the uncheck.
			Event click = new Event();
			click.item = pages;
			click.detail = SWT.CHECK;
			table.notifyListeners(SWT.Selection, click);
			return null;
		});
		Ui.finish(dialog);

		String view = Files2.java(data.getFile("src/ch/test/swc/data/view/BookTableView.java"));
		int title = view.indexOf("new TableViewerColumnFactory(\"Title\"");
		int published = view.indexOf("new TableViewerColumnFactory(\"Published\"");
		int available = view.indexOf("new TableViewerColumnFactory(\"Available\"");
		// Each column was found and the columns keep the field order; the unchecked pages field
		// has no column.
		assertTrue(0 < title && title < published && published < available, view);
		assertFalse(view.contains("\"Pages\""), view);
		assertTrue(view.contains("new TextFieldEditingSupport<Book>"), view);
		assertTrue(view.contains("new BookEditView("), view);
		assertTrue(view.contains("private LibraryDBHelperFactory dbHelperFactory;"), view);
	}

	@Test
	public void h_h7_partsAreAddedToTheFragment() throws Exception {
		IProject data = root.getProject(SWC + ".data");
		// A fragment file whose root element has no children yet.
		IFile fragment = create(data.getFile("fragment.e4xmi"), FRAGMENT);
		Object table = JavaCore.createCompilationUnitFrom(data.getFile("src/ch/test/swc/data/view/BookTableView.java"));
		Object edit = JavaCore.createCompilationUnitFrom(data.getFile("src/ch/test/swc/data/view/BookEditView.java"));
		// With only the table view selected, the wizard ends in the feedback dialog rather than
		// the success dialog.
		select(new StructuredSelection(table));
		finishNewWizard("SWC", "SWC Part in Fragment");
		Ui.close(Ui.waitForShell(Messages.NewSWCPartToFragment_feedback_title, 30));

		// a fragment that holds no XML yet: the error shows and the wizard stays open
		select(new StructuredSelection(new Object[] { table, create(data.getFile("empty.e4xmi"), "") }));
		finishNewWizard("SWC", "SWC Part in Fragment");
		Shell error = Ui.waitForShell(Messages.NewSWCProject_error_title, 30);
		assertTrue(Ui.sync(() -> Ui.find(error, Label.class).stream().anyMatch(l -> Messages.NewSWCModelView_err.equals(l.getText()))));
		Ui.close(error);
		// The wizard selection dialog stays open after the error, so it is closed as well.
		Ui.close(Ui.waitForShell("Select a wizard", 30));

		// as the Project Explorer has them: the classes under the source folder before the fragment at the root
		select(new StructuredSelection(new Object[] { table, edit, fragment }));
		finishNewWizard("SWC", "SWC Part in Fragment");
		Ui.close(Ui.waitForShell(Messages.NewSWCProject_success_title, 30));

		String parts = "/ModelFragments/fragments[@parentElementId='ch.ethz.id.sws.swc.core.partstack.hook']/elements";
		assertEquals("2", Files2.xpath(fragment, "count(" + parts + ")"));
		for (String part : List.of("BookTableView", "BookEditView")) {
			assertEquals("basic:Part", Files2.xpath(fragment,
					parts + "[@contributionURI='bundleclass://" + SWC + ".data/" + SWC + ".data.view." + part + "']/@type"));
		}
	}

	@Test
	public void i_h8_buildExportArchivesTheProductWithThePort() throws Exception {
		IProject data = root.getProject(SWC + ".data");
		IFolder product = data.getFolder("target/products/" + SWC + ".app.product/linux/gtk/x86_64");
		// A product folder under the data bundle's target, holding a config.ini and one plug-in.
		// The export rewrites this config.ini, as the checks at the end show.
		create(product.getFile("configuration/config.ini"), "osgi.bundles=reference\\:file\\:a.jar@4\n"
				+ "eclipse.application=some.app\nosgi.bundles.defaultStartLevel=4\n");
		create(product.getFile("plugins/a.jar"), "a");
		Path exports = Files.createTempDirectory("exports");
		// The command acts on the Project Explorer selection, here the target folder.
		select(new StructuredSelection(data.getFolder("target")));
		// Runs later on the display thread so that this thread can wait for the export wizard's
		// shell.
		Display.getDefault().asyncExec(JobsTest::export);
		Shell wizard = Ui.waitForShell(Messages.ExportWizard_window_title, 30);
		Ui.sync(() -> {
			List<Text> texts = Ui.find(wizard, Text.class);
			texts.get(0).setText(exports.toString());
			// The second Text is the HTTP port that gets written into config.ini.
			texts.get(1).setText("8181");
			org.eclipse.swt.widgets.List archive = Ui.find(wizard, org.eclipse.swt.widgets.List.class).get(0);
			// Selects the second entry of the archive list; the file checked below is a .tgz.
			archive.select(1);
			Ui.press(Ui.button(wizard, IDialogConstants.FINISH_ID));
			return null;
		});
		Ui.close(Ui.waitForShell(Messages.BuildExportHandler_feedback_title, 60));

		File[] archives = exports.toFile().listFiles();
		// The export folder holds only the archive, named swc-export_ followed by 14 digits and
		// .tgz.
		assertEquals(1, archives.length, "only the archive stays");
		assertTrue(archives[0].getName().matches("swc-export_\\d{14}\\.tgz"), archives[0].getName());
		Map<String, TarArchiveEntry> entries = new HashMap<>();
		String config = null;
		try (TarArchiveInputStream tar = new TarArchiveInputStream(new GzipCompressorInputStream(Files.newInputStream(archives[0].toPath())))) {
			for (TarArchiveEntry entry = tar.getNextEntry(); entry != null; entry = tar.getNextEntry()) {
				entries.put(entry.getName(), entry);
				if (entry.getName().equals("configuration/config.ini")) {
					// readAllBytes reads only the current entry, so the content is taken before
					// moving on to the next entry.
					config = new String(tar.readAllBytes(), StandardCharsets.UTF_8);
				}
			}
		}
		assertTrue(entries.containsKey("plugins/a.jar"), entries.keySet().toString());
		// Octal 0100755 is the regular-file type 0100000 plus mode 0755, so start.sh is stored as
		// executable.
		assertEquals(0100755, entries.get("start.sh").getMode());
		// Compared with the config.ini written above, the port line is added, the a.jar reference
		// gains ./plugins/ and :start, and eclipse.application is commented out.
		assertTrue(config.contains("org.osgi.service.http.port=8181"), config);
		assertTrue(config.contains("reference\\:file\\:./plugins/a.jar@4:start"), config);
		assertTrue(config.contains("#eclipse.application=some.app"), config);
	}

	private static final String BOOK = String.join("\n", "package ch.test.swc.data.model;", "",
			"import jakarta.persistence.Id;", "", "import java.util.Date;", "", "public class Book {", "	@Id",
			"	private long id;", "	private String title;", "	private Date published;", "	private boolean available;",
			"	private Integer pages;", "", "	public long getId() { return id; }",
			"	public String getTitle() { return title; }", "	public void setTitle(String title) { this.title = title; }",
			"	public Date getPublished() { return published; }",
			"	public void setPublished(Date published) { this.published = published; }",
			"	public boolean isAvailable() { return available; }",
			"	public void setAvailable(boolean available) { this.available = available; }",
			"	public Integer getPages() { return pages; }", "	public void setPages(Integer pages) { this.pages = pages; }",
			"	public String getSummary() { return title + \" (\" + pages + \")\"; }", "}", "");

	/**
	 * An e4 model fragment with an id but no fragments; h_h7 adds the parts to it.
	 */
	private static final String FRAGMENT = "<?xml version=\"1.0\" encoding=\"ASCII\"?>\n"
			+ "<fragment:ModelFragments xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\" "
			+ "xmlns:fragment=\"http://www.eclipse.org/ui/2010/UIModel/fragment\" xmi:id=\"_fragment\"/>\n";

	private static IFile create(IFile file, String content) throws Exception {
		// The parent folders are created first because the file can only be created inside an
		// existing folder.
		mkdirs(file.getParent());
		file.create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, null);
		return file;
	}

	private static void mkdirs(IContainer container) throws Exception {
		// Recurses up to the first existing container, then creates the missing folders from the
		// top down.
		if (!container.exists()) {
			mkdirs(container.getParent());
			((IFolder) container).create(true, true, null);
		}
	}

	/** Selects the elements in the Project Explorer, which becomes the active part. */
	private static void select(StructuredSelection selection) throws Exception {
		Ui.sync(() -> {
			// showView also activates the Project Explorer, whose selection then drives the
			// wizards and commands that follow.
			ISetSelectionTarget explorer = (ISetSelectionTarget) PlatformUI.getWorkbench().getWorkbenchWindows()[0]
					.getActivePage().showView(IPageLayout.ID_PROJECT_EXPLORER);
			explorer.selectReveal(selection);
			return null;
		});
	}

	/**
	 * Chooses the wizard in File > New > Other, on the selection of the Project Explorer, and presses Finish there.
	 */
	private static void finishNewWizard(String category, String name) throws Exception {
		// The action opens the wizard selection dialog modally, so it runs later on the display
		// thread while this thread waits for the dialog's shell.
		Display.getDefault().asyncExec(() -> new NewWizardAction(PlatformUI.getWorkbench().getWorkbenchWindows()[0]).run());
		Shell dialog = Ui.waitForShell("Select a wizard", 30);
		Ui.sync(() -> {
			Tree tree = Ui.find(dialog, Tree.class).get(0);
			TreeItem folder = Arrays.stream(tree.getItems()).filter(i -> category.equals(i.getText())).findFirst().orElseThrow();
			// The expand event lets the tree create the category's children before they are
			// searched; setExpanded alone sends no event.
			Event expand = new Event();
			expand.item = folder;
			tree.notifyListeners(SWT.Expand, expand);
			folder.setExpanded(true);
			TreeItem wizard = Arrays.stream(folder.getItems()).filter(i -> name.equals(i.getText())).findFirst().orElseThrow();
			tree.setSelection(wizard);
			// setSelection sends no event either, so the Selection event tells the page which
			// wizard was chosen.
			Event select = new Event();
			select.item = wizard;
			tree.notifyListeners(SWT.Selection, select);
			return null;
		});
		// the wizard confirms in a dialog while its work is still closing
		Display.getDefault().asyncExec(() -> Ui.press(Ui.button(dialog, IDialogConstants.FINISH_ID)));
	}

	/** Runs the export command as the context menu does, once the selection has reached the command. */
	private static void export() {
		try {
			// The command throws NotEnabledException until the Project Explorer selection has
			// reached its handler.
			PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(PREFIX + "export", null);
		} catch (NotEnabledException exc) {
			// Tries again after 200 ms on the display thread, with no limit on the number of
			// attempts.
			Display.getDefault().timerExec(200, JobsTest::export);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	private static TableViewer fieldsTable(IWizardPage page) throws Exception {
		// The page keeps its viewer in a private field, which is read by reflection.
		java.lang.reflect.Field table = AbstractFieldOrderPage.class.getDeclaredField("fieldsTable");
		table.setAccessible(true);
		return (TableViewer) table.get(page);
	}

	/**
	 * E.g. the Book fields give [title, published, available, pages].
	 */
	private static String names(FieldValues[] fields) {
		return Arrays.stream(fields).map(FieldValues::getName).collect(Collectors.toList()).toString();
	}

	private static PreferenceDialog openPreferences() throws Exception {
		return Ui.sync(() -> {
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
					PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(), PREFIX + "preferences", null, null);
			// A non-blocking open returns at once, so the caller can work with the dialog.
			dialog.setBlockOnOpen(false);
			dialog.open();
			return dialog;
		});
	}

	private static List<Text> fields(PreferenceDialog dialog) {
		// The Text fields of the page the dialog currently shows, in widget order.
		return Ui.find((Composite) ((PreferencePage) dialog.getSelectedPage()).getControl(), Text.class);
	}

}
