/*
 * Single wizard page that checks the selected project and prepares the release values the wizard
 * reads on finish. createControl builds a three-column grid: a project heading, one checkbox line
 * per check stored in the secure preferences, the version label and a delete checkbox. It then
 * calls initialize. initialize validates the selection, looks at the Git state, parses pom.xml and
 * its parent pom, and fills the fields behind the getters. On success, page completion follows the
 * checklist. On failure, the checklist boxes are disabled and an error message marks the page
 * incomplete.
 */
package ch.ethz.id.sws.rls.wizards;

import ch.ethz.id.sws.rls.Messages;
import ch.ethz.id.sws.rls.util.DeliverableHelper;
import ch.ethz.id.sws.rls.util.GitHelper;
import ch.ethz.id.sws.rls.util.LogHelper;
import ch.ethz.id.sws.rls.util.PomParser;
import ch.ethz.id.sws.rls.util.PreferencesUtil;
import ch.ethz.id.sws.rls.util.VersionNrUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard page showing the release checklist and the version to be released
 * for the selected Maven project.
 */
public class WRReleaseWizardPage extends WizardPage {

	/**
	 * Set by initialize from GitHelper.getType and UNDEFINED before that. ON_BRANCH triggers the
	 * tag lookup and the confirmation question. ON_TAG makes a non-snapshot version final and adds
	 * "FINAL!" to the version label.
	 */
	public static enum GitType {
		MASTER, ON_BRANCH, ON_TAG, UNDEFINED;
	}
	
	public static enum SvnType {
		ON_BRANCH, IN_TAGS, TRUNK;
	}
	
	/**
	 * The stored checks text is split on this separator, so entries must be separated with the
	 * platform's own line ending, for example \r\n on Windows.
	 */
	private static final String NL = System.getProperty("line.separator");
	
	private final ISelection selection;
	private Checklist checklist;
	private Button chkDelete;
	private Label release, projectName;

	/**
	 * The pom file, pom path, release name, release version and deliverHelper are set only in
	 * initialize's success branch. Before that, or after a failure, their getters return null.
	 */
	private IFile pomFile;
	private String pomPath;
	private String releaseName;
	private String releaseVersion;
	private GitType gitType = GitType.UNDEFINED;
	/**
	 * These three are read from the parent pom before the version is checked, so they may hold
	 * values even when initialize returns false. They are empty strings until then.
	 */
	private String releaseSrvUrl = "";
	private String releaseUsr = "";
	private String releaseGroup = "";
	private DeliverableHelper deliverHelper;

	public WRReleaseWizardPage(final ISelection inSelection) {
		super("wizardPage");
		setTitle(Messages.WRReleaseWizardPage_title);
		setDescription(Messages.WRReleaseWizardPage_description);
		selection = inSelection;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	@Override
	public void createControl(Composite inParent) {
		final Composite container = new Composite(inParent, SWT.NONE);
		final GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.verticalSpacing = 9;
		container.setLayout(layout);

		projectName = new Label(container, SWT.NULL);
		projectName.setLayoutData(createColspan(3));
		// Bold and two points larger than the label's default font.
		projectName.setFont(getFont(projectName, SWT.BOLD, 2));
		
		Label lblChecklist = new Label(container, SWT.NULL);
		lblChecklist.setText(Messages.WRReleaseWizardPage_lbl_check);
		lblChecklist.setLayoutData(createColspan(3));
		
		checklist = new Checklist();
		
		for (String check : getCheckList()) {
			createCheckListLine(container, check, checklist);
		}
		
		Label label = new Label(container, SWT.NULL);
		label.setText(Messages.WRReleaseWizardPage_lbl_release);
		label.setLayoutData(createColspan(2));
		release = new Label(container, SWT.NULL);
		release.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
		release.setText("");
		release.setFont(getFontBold(release));

		chkDelete = createCheckBoxLine(container, Messages.WRReleaseWizardPage_lbl_delete);
		chkDelete.setSelection(true);
		
		// The error set by a failing initialize stays shown and the checks are disabled. On
		// success, the status follows the checklist at once, so the page starts incomplete while
		// any check is unticked.
		if (initialize()) { dialogChanged(); }
		else { checklist.disable(); }
		setControl(container);
	}

	
	/**
	 * A missing "checks" key yields "", which split turns into one empty entry, so the page shows
	 * a single checkbox with no text. A StorageException falls back to two built-in checks
	 * instead.
	 */
	private List<String> getCheckList() {
		final ISecurePreferences preferences = SecurePreferencesFactory.getDefault();
		final ISecurePreferences node = preferences.node("ethz_aem_rls");
		final List<String> out = new ArrayList<>(5);
		try {
			final String checks = node.get("checks", "");
			Collections.addAll(out, checks.split(NL));
		} catch (StorageException exc) {
			LogHelper.error(exc);
			Collections.addAll(out, new String[] {"&CHANGES/HISTORY aktuell?", "Git &aktuell?"});
		}
		return out;
	}
	
	private Font getFontBold(final Label inLabel) {
		return getFont(inLabel, SWT.BOLD, 0);
	}
	
	private Font getFont(final Label inLabel, final int inStyle, final int inSizeDelta) {
		// Copies the name of the label font's first FontData and applies the given style and
		// height plus inSizeDelta. For example, a 9-point font with delta 2 becomes 11 points.
		final FontData fontData = inLabel.getFont().getFontData()[0];
		return new Font(inLabel.getDisplay(), new FontData(fontData.getName(), fontData.getHeight() + inSizeDelta, inStyle));
	}
	
	private Button createCheckListLine(final Composite inParent, final String inText, final Checklist inChecklist) {
		final Button outChk = createCheckBoxLine(inParent, inText);
		inChecklist.addEntry(outChk, inText);
		return outChk;
	}
	
	private Button createCheckBoxLine(final Composite inParent, final String inText) {
		// Each line puts the checkbox in the first column and its label across the other two, so
		// it fills one row. Every toggle re-evaluates the checklist through dialogChanged.
		final Button outChk = new Button(inParent, SWT.CHECK);
		outChk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent inEvent) {
				dialogChanged();
			}
		});
		final Label text = new Label(inParent, SWT.NULL);
		text.setText(inText);
		text.setLayoutData(createColspan(2));
		return outChk;
	}
	
	private GridData createColspan(final int inColSpan) {
		final GridData outData = new GridData(SWT.LEFT, SWT.TOP, false, false);
		outData.horizontalSpan = inColSpan;
		return outData;
	}
	
	/**
	 * Tests if the current workbench selection is a suitable container to use.
	 */

	private boolean initialize() {
		// Checks run in this order, and the first failure sets the status and returns false: an
		// empty or non-structured selection, more than one element, a non-project element, a
		// missing pom.xml, an existing tag, a declined branch question, and finally a missing pom
		// version.
		if ( (selection == null) || selection.isEmpty() || !(selection instanceof IStructuredSelection) ) {
			LogHelper.log(Messages.WRReleaseWizardPage_state_no_project);
			updateStatus(Messages.WRReleaseWizardPage_state_no_project);
			return false;
		}
		final IStructuredSelection ssel = (IStructuredSelection)selection;
		
		if (ssel.size() > 1) {
			LogHelper.log("No project selected!");
			updateStatus(Messages.WRReleaseWizardPage_state_no_select);
			return false;
		}
		
		final Object obj = ssel.getFirstElement();
		if (! (obj instanceof IProject)) {
			updateStatus(Messages.WRReleaseWizardPage_state_no_valid_project);
			return false;
		}
		
		// Read before the pom check, so the Git type is set even for a project that is not a Maven
		// project.
		gitType = GitHelper.getType((IProject)obj);
		
		final IFile pom = ((IProject)obj).getFile("pom.xml");
		if (! pom.exists()) {
			LogHelper.log("File pom.xml does not exist!", pom.getFullPath().toOSString());
			updateStatus(Messages.WRReleaseWizardPage_state_not_maven);
			return false;
		}
		
		try {
			final PomParser parser = new PomParser(pom);
			final String version = parser.getVersion();
			
			// A tag is looked up only for ON_BRANCH. The tag name is the artifactId, a hyphen
			// and the pom version, passed through createReleasableVersion, as TagBranch makes it.
			if (checkExistingTag(gitType, (IProject) obj, parser.getArtifactId(), version)) {
				updateStatus(Messages.WRReleaseWizardPage_tag_already_exists);
				return false;
			}
			
			if (! checkBranch(gitType)) {
				updateStatus(Messages.WRReleaseWizardPage_no_branch_release);
				return false;
			}
			
			// The profile name comes from the mvnProfiles preference and defaults to ethz_release.
			// Server URL and user are profile properties, while the package group is a plain
			// property of the parent pom.
			final PomParser parentPom = parser.getParentPom(pom);
			final String profile = PreferencesUtil.getValue("mvnProfiles", "ethz_release");
			releaseSrvUrl = parentPom.getProfileProperty(profile, "cq.server");
			releaseUsr = parentPom.getProfileProperty(profile, "cq.user");
			releaseGroup = parentPom.getProperty("package.group");
			
			if (version == null) {
				updateStatus(Messages.WRReleaseWizardPage_state_wrong_pom);
				release.setText("???");
				return false;
			} else {
				LogHelper.log("Successfully parsed pom.xml!", parser.getProjectName(), version);
				projectName.setText(Messages.bind(Messages.WRReleaseWizardPage_lbl_feedback, parser.getArtifactId(), parser.getProjectName()));
				releaseVersion = getProperVersion(version);
				// For a releaseVersion v on a tag, the label reads "v FINAL!". For any other Git
				// type it shows v unchanged.
				release.setText(GitType.ON_TAG.equals(gitType) ? String.format("%s FINAL!", releaseVersion) : releaseVersion);
				pomPath = pom.getLocation().toString();
				releaseName = String.format("%s (%s)", parser.getArtifactId(), parser.getProjectName());
				pomFile = pom;
				deliverHelper = new DeliverableHelper(parser, parentPom.getProperty("eth.nexus.releases.url"), "nexus/content/groups/public/", releaseVersion);
				return true;
			}
		} catch (CoreException exc) {
			LogHelper.warn(exc.getMessage());
			updateStatus(exc.getMessage());
			return false;
		} catch (Exception exc) {
			LogHelper.error("Problem encountered while parsing the project's pom.xml!", exc);
			updateStatus(Messages.WRReleaseWizardPage_state_parsing_problem);
			release.setText("???");
		}
		return false;
	}
	
	private boolean checkExistingTag(final GitType gitType, final IProject project, final String artifactId, final String version) {
		if (GitType.ON_BRANCH.equals(gitType)) {
			final String tag = VersionNrUtil.createReleasableVersion(artifactId + "-" + version);
			return GitHelper.checkExistingTag(project, tag);
		}
		return false;
	}
	
	private boolean checkBranch(final GitType gitType) {
		// Only ON_BRANCH asks the user, and answering no makes initialize fail. Every other type
		// passes without a question.
		if (GitType.ON_BRANCH.equals(gitType)) {
			return MessageDialog.openQuestion(getShell(), Messages.WRReleaseWizardPage_branch_confirm_title, Messages.WRReleaseWizardPage_branch_confirm_lbl);
		}
		return true;
	}

	private String getProperVersion(final String inVersion) {
		// A -SNAPSHOT version goes through createReleasableVersion whatever the Git type. Only a
		// non-snapshot version on a tag goes through getFinalVersion, and any other version is
		// returned as it is.
		if (inVersion.endsWith("-SNAPSHOT")) {
			return VersionNrUtil.createReleasableVersion(inVersion);
		} else if (GitType.ON_TAG.equals(gitType)) {
			return VersionNrUtil.getFinalVersion(inVersion);
		}
		return inVersion;
	}
	
	private void dialogChanged() {
		updateStatus(checklist.checkList());
	}

	private void updateStatus(final String inMessage) {
		// A null message clears the error and completes the page. Any text is shown and marks the
		// page incomplete.
		setErrorMessage(inMessage);
		setPageComplete(inMessage == null);
	}

	public String getPomPath() { return pomPath; }

	public IFile getPomFile() {
		return pomFile;
	}
	
	public String getReleaseName() {
		return releaseName;
	}

	public String getReleaseVersion() {
		return releaseVersion;
	}

	public GitType getGitType() {
		return gitType;
	}

	public String getReleaseSrvUrl() {
		return releaseSrvUrl;
	}

	public String getReleaseUser() {
		return releaseUsr;
	}

	public String getReleaseGroup() {
		return releaseGroup;
	}
	
	public DeliverableHelper getDeliverableHelper() {
		return deliverHelper;
	}

	public boolean deleteCoAfter() {
		// Read from the widget when the wizard finishes. The box starts ticked.
		return chkDelete.getSelection();
	}
	
	/**
	 * Keeps the checklist boxes in creation order. The delete checkbox is not part of it, so that
	 * box never affects page completion.
	 */
	protected static class Checklist {
		private static final String NL = System.getProperty("line.separator");
		
		private final List<ChecklistEntry> entries = new ArrayList<>();
		
		protected Checklist() {
			super();
		}



		protected void addEntry(final Button inChk, final String inText) {
			entries.add(new ChecklistEntry(inChk, inText));
		}
		
		protected void disable() {
			for (ChecklistEntry entry : entries) {
				entry.disable();
			}
		}
		
		protected String checkList() {
			// With entries A and B where only B is unticked, the result is the lbl_checks header,
			// a line separator, then B. It returns null only when every entry is ticked, or when
			// there are no entries.
			final StringBuilder out = new StringBuilder(Messages.WRReleaseWizardPage_lbl_checks);
			boolean hasUnchecked = false;
			for (ChecklistEntry entry : entries) {
				if (! entry.checked()) {
					hasUnchecked = true;
					out.append(NL);
					out.append(entry.text);
				}
			}
			return hasUnchecked ? out.toString() : null;
		}
	}
	
	protected static class ChecklistEntry {
		private final Button chk;
		protected final String text;
		
		protected ChecklistEntry(final Button inChk, final String inText) {
			chk = inChk;
			// Drops the "&" mnemonic markers so the error message lists plain text. For example,
			// "&CHANGES/HISTORY aktuell?" appears as "CHANGES/HISTORY aktuell?".
			text = inText.replace("&", "");
		}

		protected void disable() {
			chk.setEnabled(false);
		}

		public boolean checked() {
			return chk.getSelection();
		}
		
	}
}
