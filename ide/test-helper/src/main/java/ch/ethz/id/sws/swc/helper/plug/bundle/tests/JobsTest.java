package ch.ethz.id.sws.swc.helper.plug.bundle.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.ethz.id.sws.swc.helper.plug.bundle.Messages;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the SWC helper as a user runs them in the IDE, each through the plug-in's registration (new wizard,
 * preference page, command) as the workbench joins it: the preference page (H9), a new SWC project (H1), a
 * use-case bundle (H2) and its test fragment (H3), a persistence bundle (H4). The later jobs work in the project
 * the earlier ones made.
 */
public class JobsTest {

	private static final String PREFIX = "ch.ethz.id.sws.swc.helper.plug.bundle.";
	private static final String SWC = "ch.test.swc";

	private final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

	@Test
	public void a_h9_preferencePageSavesItsValuesAndRestoresTheDefaults() throws Exception {
		PreferenceDialog dialog = openPreferences();
		Ui.sync(() -> {
			fields(dialog).get(0).setText("http://localhost/swc/");
			Ui.press(Ui.button(dialog.getShell(), IDialogConstants.OK_ID));
			return null;
		});
		ISecurePreferences node = SecurePreferencesFactory.getDefault().node("ethz_swc_create");
		assertEquals("http://localhost/swc/", node.get("targetSWC", null));
		assertEquals("http://download.eclipse.org/rt/rap/3.17", node.get("targetRAP", null));

		PreferenceDialog again = openPreferences();
		String restored = Ui.sync(() -> {
			Ui.press(Ui.button(again.getShell(), "Restore &Defaults"));
			String shown = fields(again).get(0).getText();
			assertTrue(Ui.button(again.getShell(), IDialogConstants.OK_ID).isEnabled(), "the defaults are valid");
			again.close();
			return shown;
		});
		assertEquals("https://updates.example/core_update/", restored);
	}

	@Test
	public void b_h1_newSwcProjectHasItsTychoBuild() throws Exception {
		WizardDialog dialog = Ui.openWizard(PREFIX + "wizards.NewSWCProject", StructuredSelection.EMPTY);
		Ui.sync(() -> {
			List<Text> texts = Ui.find((Composite) dialog.getCurrentPage().getControl(), Text.class);
			texts.get(0).setText(SWC);
			assertFalse(Ui.canFinish(dialog), "Finish without label and id");
			texts.get(2).setText("Test App");
			assertEquals("testapp", texts.get(3).getText());
			return null;
		});
		Ui.finish(dialog);

		IProject swc = root.getProject(SWC);
		assertTrue(swc.exists());
		assertEquals(SWC + ".root", Files2.xpath(swc.getFile("pom.xml"), "/project/artifactId"));
		assertEquals("./releng/" + SWC + ".configuration", Files2.xpath(swc.getFile("pom.xml"), "/project/parent/relativePath"));
		assertEquals(SWC + ".target", Files2.xpath(swc.getFile("releng/" + SWC + ".configuration/pom.xml"),
				"/project/build/plugins/plugin[2]/configuration/target/artifact/artifactId"));
		assertEquals(SWC + ".product", Files2.xpath(swc.getFile("releng/pom.xml"), "/project/modules/module[2]"));
		assertEquals(SWC + ".releng", Files2.xpath(swc.getFile("releng/" + SWC + ".product/pom.xml"), "/project/parent/artifactId"));
		assertEquals(SWC + ".feature", Files2.xpath(swc.getFile("releng/" + SWC + ".product/" + SWC + ".product"), "/product/features/feature/@id"));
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
		try (JarFile osgi = new JarFile(Files2.path(swc.getFile("gradle/org.eclipse.osgi_3.16.300.v20210525-1715.jar")).toFile())) {
			assertEquals("org.eclipse.osgi", osgi.getManifest().getMainAttributes().getValue("Bundle-SymbolicName").split(";")[0]);
		}
		for (String nested : new String[] { ".product", ".target", ".feature" }) {
			assertTrue(root.getProject(SWC + nested).isOpen(), SWC + nested + " is imported");
		}
	}

	@Test
	public void c_h2_newUseCaseBundleInTheSwcProject() throws Exception {
		IProject swc = root.getProject(SWC);
		WizardDialog dialog = Ui.openWizard(PREFIX + "wizards.NewSWCUcProject", new StructuredSelection(swc));
		Ui.sync(() -> {
			List<Text> texts = Ui.find((Composite) dialog.getCurrentPage().getControl(), Text.class);
			assertEquals(SWC, texts.get(0).getText());
			texts.get(1).setText(SWC + ".uc");
			texts.get(2).setText("Test UC");
			texts.get(2).setText("");
			assertEquals(Messages.RequiredText_mandatory_err, dialog.getErrorMessage());
			assertFalse(Ui.canFinish(dialog), "Finish without label");
			texts.get(2).setText("Test UC");
			Ui.press(Ui.button(dialog.getShell(), Messages.NewUseCaseWizardPage_btn_app));
			texts.get(3).setText("test");
			return null;
		});
		Ui.finish(dialog);

		IProject uc = root.getProject(SWC + ".uc");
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
		assertEquals(SWC + ".uc", Files2.xpath(swc.getFile("bundles/pom.xml"), "/project/modules/module"));
		assertEquals(SWC + ".uc", Files2.xpath(swc.getFile("features/" + SWC + ".feature/feature.xml"), "/feature/plugin/@id"));
	}

	@Test
	public void d_h3_newUseCaseTestFragment() throws Exception {
		IProject swc = root.getProject(SWC);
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
		assertEquals(SWC + ".uc;bundle-version=\"1.0.0\"", manifest.getValue("Fragment-Host"));
		assertTrue(tests.getFolder("src").exists());
		assertTrue(Files2.read(tests.getFile(".classpath")).contains("kind=\"src\" path=\"src\""));
	}

	@Test
	public void e_h4_newPersistenceBundle() throws Exception {
		IProject swc = root.getProject(SWC);
		Path driver = Files.createTempDirectory("driver").resolve("test-driver.jar");
		Files.write(driver, new byte[] { 'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		WizardDialog dialog = Ui.openWizard(PREFIX + "wizards.NewSWCPersistProject", new StructuredSelection(swc));
		Ui.sync(() -> {
			List<Text> texts = Ui.find((Composite) dialog.getCurrentPage().getControl(), Text.class);
			assertEquals(SWC + ".", texts.get(1).getText());
			texts.get(1).setText(SWC + ".data");
			texts.get(2).setText("Library Data");
			texts.get(3).setText("library");
			texts.get(4).setText("LibraryJDBCDataHandler");
			assertFalse(Ui.canFinish(dialog), "Finish without factory and driver");
			texts.get(5).setText("LibraryDBHelperFactory");
			texts.get(6).setText(driver.toString());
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

		String handler = SWC + ".data.service.LibraryJDBCDataHandler";
		String factory = SWC + ".data.service.LibraryDBHelperFactory";
		assertEquals(handler, Files2.xpath(data.getFile("OSGI-INF/" + handler + ".xml"), "/component/implementation/@class"));
		assertEquals(handler, Files2.xpath(data.getFile("OSGI-INF/" + handler + ".xml"), "/component/service/provide/@interface"));
		assertEquals(factory, Files2.xpath(data.getFile("OSGI-INF/" + factory + ".xml"), "/component/implementation/@class"));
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

	private static PreferenceDialog openPreferences() throws Exception {
		return Ui.sync(() -> {
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
					PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(), PREFIX + "preferences", null, null);
			dialog.setBlockOnOpen(false);
			dialog.open();
			return dialog;
		});
	}

	private static List<Text> fields(PreferenceDialog dialog) {
		return Ui.find((Composite) ((PreferencePage) dialog.getSelectedPage()).getControl(), Text.class);
	}

}
