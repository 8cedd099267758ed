/*
 * Drives the release tool through the workbench as a user would, with Demo building the git
 * project, remote and preferences, and Ui running every widget step on the UI thread. The test
 * runner calls the methods in name order, and later tests build on earlier ones: e leaves master
 * at 1.0.1-SNAPSHOT, f edits that pom and makes the tag rls-demo-1.1.0-A-rc1, and g checks that
 * tag out. Release tests open the wizard, tick every check, press Finish, wait for the job named
 * "Release building..." through a job listener, then read and close the dialog it leaves.
 */
package ch.ethz.id.sws.rls.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the release tool as a user runs them in the IDE: the preference page (RL3), the list of recent
 * releases in Nexus (RL2) and the release wizard at master, on a branch and on a tag (RL1). Each goes through the
 * plug-in's registrations (wizard, command, preference page) as the workbench joins them.
 */
public class ReleaseToolTest {

	/**
	 * Looked up in the new-wizard registry by openWizard, as File > New does.
	 */
	private static final String WIZARD = "ch.ethz.id.sws.rls.wizards.WRReleaseWizard";
	/**
	 * Run through the handler service by listReleases.
	 */
	private static final String COMMAND = "ch.ethz.id.sws.rls.commands.releases";
	/**
	 * The preference page that openPreferences opens.
	 */
	private static final String PAGE = "ch.ethz.id.sws.rls.preferences";

	@Test
	public void a_preferencePageSavesAndRestores() throws Exception {
		// Builds the demo project on first use and writes the known preferences before the page
		// reads them.
		Demo.project();
		PreferenceDialog dialog = openPreferences();
		Ui.sync(() -> {
			List<Text> fields = fields(dialog);
			// Fields are addressed by position in depth-first widget order: 0 Nexus path, 1 days
			// back, 2 projects, 8 scm user.
			fields.get(0).setText("http://localhost:1/nexus");
			fields.get(1).setText("3");
			fields.get(2).setText("rls-one\nrls-two");
			fields.get(8).setText("git-user");
			Ui.press(Ui.button(dialog.getShell(), IDialogConstants.OK_ID));
			return null;
		});
		ISecurePreferences node = SecurePreferencesFactory.getDefault().node("ethz_aem_rls");
		// The path was typed without a trailing slash and is stored with one, so the page appends
		// it.
		assertEquals("http://localhost:1/nexus/", node.get("nexusPath", null));
		assertEquals("3", node.get("nexusDaysBack", null));
		assertEquals("rls-one\nrls-two", node.get("aemProjects", null));
		assertEquals("git-user", node.get("scmUser", null));
		// A second dialog shows whether the page reads the stored values back.
		PreferenceDialog again = openPreferences();
		List<String> shown = Ui.sync(() -> fields(again).stream().map(Text::getText).collect(Collectors.toList()));
		Ui.close(again.getShell());
		assertEquals(List.of("http://localhost:1/nexus/", "3", "rls-one\nrls-two"), shown.subList(0, 3));
		assertEquals("git-user", shown.get(8));
	}

	/** The text fields of the page, in their order. */
	private static List<Text> fields(PreferenceDialog preferences) {
		// The selected page is the one PAGE opened, and its control holds every field.
		return Ui.find((Composite) ((PreferencePage) preferences.getSelectedPage()).getControl(), Text.class);
	}

	@Test
	public void b_nexusListShowsRecentReleases() throws Exception {
		IProject project = Demo.project();
		Demo.write(Demo.NEXUS_DIR.resolve("releases/ch/ethz/demo/rls-listed/2.0.0/rls-listed-2.0.0.pom").toFile(), "<project/>");
		// Limits the configured projects to the one just written, so only it can be listed.
		Demo.preferences(Demo.NEXUS, "rls-listed");
		String shown = listReleases(project);
		assertTrue(shown.startsWith("Recent releases in Nexus:"), shown);
		// The link points at the package zip in the public group, not at the pom that was written.
		assertTrue(shown.contains("rls-listed: " + Demo.NEXUS
			+ "content/groups/public/ch/ethz/demo/rls-listed-package/2.0.0/rls-listed-package-2.0.0.zip"), shown);
	}

	@Test
	public void c_nexusListEmptySaysSo() throws Exception {
		IProject project = Demo.project();
		// A project with nothing in the Nexus folder yields the empty message instead of a list.
		Demo.preferences(Demo.NEXUS, "rls-unknown");
		assertEquals("Nexus holds no recent release of the configured projects.", listReleases(project));
	}

	@Test
	public void d_finishStaysDisabledUntilEveryCheckIsTicked() throws Exception {
		// With nothing selected there is no project to release, so Finish stays off.
		Shell none = openWizard(StructuredSelection.EMPTY, false).getShell();
		Ui.sync(() -> {
			assertFalse(Ui.button(none, IDialogConstants.FINISH_ID).isEnabled());
			none.close();
			return null;
		});
		Shell wizard = openWizard(new StructuredSelection(Demo.project()), false).getShell();
		Ui.sync(() -> {
			List<Button> checks = checks(wizard);
			// Two boxes, one per line of Demo.CHECKS.
			assertEquals(2, checks.size());
			Button finish = Ui.button(wizard, IDialogConstants.FINISH_ID);
			assertFalse(finish.isEnabled());
			// One ticked box out of two still leaves Finish disabled.
			Ui.press(checks.get(0));
			assertFalse(finish.isEnabled());
			Ui.press(checks.get(1));
			assertTrue(finish.isEnabled());
			wizard.close();
			return null;
		});
	}

	@Test
	public void e_releaseAtMaster() throws Exception {
		// On master no branch question comes up, so none is answered.
		String result = release(false);
		// the demo pom leaves its groupId to the parent
		assertTrue(result.contains("ch/ethz/id/sws/demo/rls-demo-package/1.0.0/rls-demo-package-1.0.0.zip"), result);
		Repository remote = Demo.remote();
		assertNotNull(remote.findRef("refs/tags/rls-demo-1.0.0"));
		// The tag holds the released version and master moves on to the next snapshot.
		assertEquals("1.0.0", Demo.version(remote, "refs/tags/rls-demo-1.0.0"));
		assertEquals("1.0.1-SNAPSHOT", Demo.version(remote, "refs/heads/master"));
		assertTrue(Files.exists(Demo.NEXUS_DIR.resolve("releases/ch/ethz/id/sws/demo/rls-demo/1.0.0/rls-demo-1.0.0.pom")));
	}

	@Test
	public void f_releaseOnBranch() throws Exception {
		// Relies on e having left master at 1.0.1-SNAPSHOT; the new branch starts from there.
		try (Git git = Demo.git()) {
			git.checkout().setCreateBranch(true).setName("feature").call();
			Demo.write(Demo.project().getFile("pom.xml").getLocation().toFile(),
				Files.readString(Demo.project().getFile("pom.xml").getLocation().toFile().toPath()).replace("1.0.1-SNAPSHOT", "1.1.0-A-rc1-SNAPSHOT")
					.replace("  <artifactId>rls-demo<", "  <groupId>ch.ethz.id.sws.demo</groupId>\n  <artifactId>rls-demo<"));
			// setAll stages the edited pom, so the commit holds the new version.
			git.commit().setAll(true).setMessage("release candidates of 1.1.0").call();
		}
		// true answers Yes to the "Release on a branch" question.
		String result = release(true);
		assertTrue(result.contains("ch/ethz/id/sws/demo/rls-demo-package/1.1.0-A-rc1/"), result);
		Repository remote = Demo.remote();
		assertEquals("1.1.0-A-rc1", Demo.version(remote, "refs/tags/rls-demo-1.1.0-A-rc1"));
		// The branch moves to the next release candidate while master keeps its version.
		assertEquals("1.1.0-A-rc2-SNAPSHOT", Demo.version(remote, "refs/heads/feature"));
		assertEquals("1.0.1-SNAPSHOT", Demo.version(remote, "refs/heads/master"));
		assertTrue(Files.exists(Demo.NEXUS_DIR.resolve("releases/ch/ethz/id/sws/demo/rls-demo/1.1.0-A-rc1/rls-demo-1.1.0-A-rc1.pom")));
	}

	@Test
	public void g_releaseOnTag() throws Exception {
		Demo.write(Demo.AEM_DIR.resolve("etc/packages/demo/rls-demo-1.1.0-A-rc1.zip").toFile(), "rc");
		Demo.write(Demo.AEM_DIR.resolve("etc/packages/demo/rls-demo-1.0.0.zip").toFile(), "release");
		Demo.write(Demo.AEM_DIR.resolve("apps/demo/install/rls-demo-1.1.0-A-rc1.jar").toFile(), "rc");
		try (Git git = Demo.git()) {
			// Checks out the tag made by f, which leaves HEAD detached on it.
			git.checkout().setName("refs/tags/rls-demo-1.1.0-A-rc1").call();
		}
		String result = release(false);
		assertTrue(result.contains("rls-demo-package/1.1.0/"), result);
		Repository remote = Demo.remote();
		// The final version drops the candidate suffix: 1.1.0-A-rc1 gives 1.1.0.
		assertEquals("1.1.0", Demo.version(remote, "refs/tags/rls-demo-1.1.0"));
		assertEquals("1.1.0", Demo.version(remote, "refs/heads/production"));
		assertTrue(Files.exists(Demo.NEXUS_DIR.resolve("releases/ch/ethz/id/sws/demo/rls-demo/1.1.0/rls-demo-1.1.0.pom")));
		// The candidate package and bundle are gone, while the 1.0.0 package stays.
		assertFalse(Files.exists(Demo.AEM_DIR.resolve("etc/packages/demo/rls-demo-1.1.0-A-rc1.zip")));
		assertFalse(Files.exists(Demo.AEM_DIR.resolve("apps/demo/install/rls-demo-1.1.0-A-rc1.jar")));
		assertTrue(Files.exists(Demo.AEM_DIR.resolve("etc/packages/demo/rls-demo-1.0.0.zip")));
		try (Git git = Demo.git()) {
			// After a tag release the working copy is back on master.
			assertEquals("refs/heads/master", git.getRepository().getFullBranch());
		}
	}

	@Test
	public void h_releaseThatFailsEndsInAnError() throws Exception {
		ISecurePreferences node = SecurePreferencesFactory.getDefault().node("ethz_aem_rls");
		// A Maven home that does not exist, so the build cannot run and the job ends in an error.
		node.put("mvnHome", Demo.NEXUS_DIR.resolve("no-maven").toString(), false);
		try {
			IStatus result = runRelease(false);
			assertEquals(IStatus.ERROR, result.getSeverity(), result.toString());
			// The workbench shows the job's error; closing it keeps the next dialog lookup clear.
			Ui.close(Ui.waitForShell("Problem Occurred"::equals, 30));
		} finally {
			// Removed even when an assertion fails, so no later run inherits the broken Maven
			// home.
			node.remove("mvnHome");
		}
	}

	/** Runs the release wizard with every check ticked and answers its result dialog; gives the dialog's texts. */
	private static String release(boolean onBranch) throws Exception {
		IStatus result = runRelease(onBranch);
		assertEquals(IStatus.OK, result.getSeverity(), result.toString());
		// Accepts the failure title too, so a failed release fails here with its texts instead of
		// timing out.
		Shell feedback = Ui.waitForShell(t -> t.equals("Release built") || t.equals("Release failed"), 30);
		String shown = Ui.texts(feedback);
		// Widget getters must run on the UI thread, hence sync.
		String title = Ui.sync(() -> feedback.getText());
		Ui.close(feedback);
		assertEquals("Release built", title, shown);
		return shown;
	}

	/** Runs the release wizard with every check ticked until its job ends; gives the job's result. */
	private static IStatus runRelease(boolean onBranch) throws Exception {
		// The listener fires on a job thread; the latch and the atomic reference hand the result
		// to the test thread.
		CountDownLatch done = new CountDownLatch(1);
		AtomicReference<IStatus> result = new AtomicReference<>();
		JobChangeAdapter listener = new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if ("Release building...".equals(event.getJob().getName())) {
					result.set(event.getResult());
					done.countDown();
				}
			}
		};
		// Registered before the wizard opens, so the job's end cannot slip by unheard.
		Job.getJobManager().addJobChangeListener(listener);
		try {
			WizardDialog wizard = openWizard(new StructuredSelection(Demo.project()), onBranch);
			Ui.sync(() -> {
				checks(wizard.getShell()).forEach(Ui::press);
				Button finish = Ui.button(wizard.getShell(), IDialogConstants.FINISH_ID);
				// If Finish is off, the page's error message becomes the failure text.
				assertTrue(finish.isEnabled(), wizard.getCurrentPage().getErrorMessage());
				Ui.press(finish);
				return null;
			});
			// Await only passes after countDown, which sets the result first, so the result read
			// below is filled.
			assertTrue(done.await(20, TimeUnit.MINUTES), "the release job did not end");
		} finally {
			// Removed in finally, so listeners from failed runs do not pile up on the job manager.
			Job.getJobManager().removeJobChangeListener(listener);
		}
		return result.get();
	}

	/** Opens the release wizard as File > New does, on the selection; a branch release is confirmed. */
	private static WizardDialog openWizard(StructuredSelection selection, boolean confirmBranch) throws Exception {
		if (confirmBranch) {
			// Queued before the wizard opens, so the poller is already waiting on the UI thread
			// while the test thread is held in sync.
			answerYes("Release on a branch", 50);
		}
		return Ui.sync(() -> {
			IWorkbench workbench = PlatformUI.getWorkbench();
			INewWizard wizard = (INewWizard) workbench.getNewWizardRegistry().findWizard(WIZARD).createWizard();
			wizard.init(workbench, selection);
			WizardDialog dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);
			// Without this, open would block the UI runnable and sync would never return the
			// dialog.
			dialog.setBlockOnOpen(false);
			dialog.open();
			return dialog;
		});
	}

	/** Presses Yes in the question dialog of that title as soon as it shows (tries every 100 ms). */
	private static void answerYes(String title, int tries) {
		// Each try reschedules itself 100 ms later: with tries 50 there are 51 looks over about 5
		// seconds, after which it stops without answering.
		Display.getDefault().asyncExec(() -> Display.getDefault().timerExec(100, () -> {
			for (Shell shell : Display.getDefault().getShells()) {
				if (title.equals(shell.getText())) {
					// a question dialog's buttons carry their index: Yes is 0
					Ui.press(Ui.button(shell, 0));
					return;
				}
			}
			// Counting down ends the polling when no question ever shows.
			if (tries > 0) {
				answerYes(title, tries - 1);
			}
		}));
	}

	/** The unticked boxes of the check list (the delete box below it starts ticked). */
	private static List<Button> checks(Shell wizard) {
		// Only unticked check boxes count, so pressing all of them ticks the checks and leaves the
		// ticked delete box alone.
		return Ui.find(wizard, Button.class).stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0 && !b.getSelection())
			.collect(Collectors.toList());
	}

	/**
	 * Runs the command on the project selected in the Project Explorer; gives the texts of the dialog it opens. The
	 * command runs in the UI thread's queue, as a menu click does: it returns only once its dialog is closed.
	 */
	private static String listReleases(IProject project) throws Exception {
		// asyncExec, not sync: the command blocks on its dialog, so a synchronous call would hold
		// the test thread until the dialog closed.
		Display.getDefault().asyncExec(() -> {
			try {
				IWorkbench workbench = PlatformUI.getWorkbench();
				ISetSelectionTarget explorer = (ISetSelectionTarget) workbench.getActiveWorkbenchWindow().getActivePage()
					.showView(IPageLayout.ID_PROJECT_EXPLORER);
				explorer.selectReveal(new StructuredSelection(project));
				workbench.getService(IHandlerService.class).executeCommand(COMMAND, null);
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		});
		// Waits up to 60 seconds for the dialog the command opens.
		Shell dialog = Ui.waitForShell("Recent releases"::equals, 60);
		String shown = Ui.texts(dialog);
		Ui.close(dialog);
		return shown;
	}

	private static PreferenceDialog openPreferences() throws Exception {
		return Ui.sync(() -> {
			// No parent shell, the page id, no filter on the shown pages and no data.
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, PAGE, null, null);
			// Lets open return, so the test can fill fields while the dialog is up.
			dialog.setBlockOnOpen(false);
			dialog.open();
			return dialog;
		});
	}
}
