/*
 * Gathers the values the workflow steps read. Some come from the release wizard through the
 * constructor; credentials, Maven profile lists and Maven locations are looked up through
 * PreferencesUtil once, at construction. Steps read the public final fields directly and the rest
 * through getters. Only deleteCoDir and branchName can change afterwards, and ReleasePrepare sets
 * branchName for branch releases so that CleanUp later switches back to it.
 */
package ch.ethz.id.sws.rls.workflow;

import ch.ethz.id.sws.rls.util.PreferencesUtil;
import ch.ethz.id.sws.rls.wizards.WRReleaseWizardPage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.equinox.security.storage.StorageException;

/**
 * Common configuration values for the workflow steps.
 */
public class Configuration {
    
    /**
     * Regex for one or more whitespace characters, used to split a profile list.
     */
    private static final String WHITESPACE = "\\s+";
    
    public final String pomPath;

    /**
     * Local file-system location of the workspace pom; steps use its parent directory as the git
     * and Maven root.
     */
    public final File pomFile;

    public final String releaseVersion;

    /**
     * Steps use only the text before the first space, for the checkout folder, the git tag and the
     * release-candidate filters.
     */
    public final String releaseName;

    public boolean deleteCoDir;

    private final String scmUser;

    private final String scmPW;

    private final String nexusUser;

    private final String nexusPW;

    private final String cqPW;

    /**
     * This profile list feeds the Maven calls in Install, MvnClean and the default release
     * prepare.
     */
    private final List<String> profiles;

    private final List<String> profilesBranch;

    private final List<String> profilesFinal;

    private final File mvnSettings;

    private final WRReleaseWizardPage.GitType gitType;

    private final String releaseSrvUrl;

    private final String releaseUsr;

    private final String releaseGroup;

    private final File mvnRuntime;

    private String branchName;

    /**
     * Throws StorageException when a PreferencesUtil lookup fails. Every preference is read here,
     * so later preference changes do not reach this instance.
     */
    public Configuration(final String inPomPath, final IFile inPomFile, final String inReleaseVersion,
            final String inReleaseName, final boolean inDeleteCoDir, final WRReleaseWizardPage.GitType inGitType,
            final String inReleaseSrvUrl, final String inReleaseUsr, final String inReleaseGroup)
            throws StorageException {

        this.pomPath = inPomPath;
        this.pomFile = inPomFile.getLocation().toFile();
        this.releaseVersion = inReleaseVersion;
        this.releaseName = inReleaseName;
        this.deleteCoDir = inDeleteCoDir;
        this.scmUser = PreferencesUtil.getValue("scmUser", "");
        this.scmPW = PreferencesUtil.getValue("scmPass", "");
        this.nexusUser = PreferencesUtil.getValue("nexusUser", "");
        this.nexusPW = PreferencesUtil.getValue("nexusPass", "");
        this.cqPW = PreferencesUtil.getValue("cq5Pass", "");
        this.profiles = createProfiles("mvnProfiles", "ethz_release");
        this.profilesBranch = createProfiles("mvnProfiles2", "ethz_branch_release");
        this.profilesFinal = createProfiles("mvnProfiles3", "ethz_final_release");
        this.mvnSettings = PreferencesUtil.retrieveMvnSettings();
        this.mvnRuntime = PreferencesUtil.getMvnLocation();
        this.gitType = inGitType;
        this.releaseSrvUrl = inReleaseSrvUrl;
        this.releaseUsr = inReleaseUsr;
        this.releaseGroup = inReleaseGroup;
        // Default ref; CleanUp switches to it unless ReleasePrepare replaces it with the current
        // branch.
        this.branchName = "refs/heads/master";
    }

    /**
     * Reads inKey with inDft as the second argument and splits the value on whitespace:
     * "ethz_release  debug" gives [ethz_release, debug], while a leading space yields an empty
     * first entry, as " a" gives ["", "a"].
     */
    private List<String> createProfiles(final String inKey, final String inDft) throws StorageException {
        final List<String> out = new ArrayList<>();
        Collections.addAll(out, PreferencesUtil.getValue(inKey, inDft).split(WHITESPACE));
        return out;
    }

    public String getScmUser() {
        return scmUser;
    }

    public String getScmPW() {
        return scmPW;
    }

    public String getNexusUser() {
        return nexusUser;
    }

    public String getNexusPW() {
        return nexusPW;
    }

    public String getCqPW() {
        return cqPW;
    }

    public List<String> getProfiles() {
        return profiles;
    }

    public List<String> getProfilesBranch() {
        return profilesBranch;
    }

    public List<String> getProfilesFinal() {
        return profilesFinal;
    }

    public File getMvnSettings() {
        return mvnSettings;
    }

    public File getMvnRuntime() {
        return mvnRuntime;
    }

    public WRReleaseWizardPage.GitType getGitType() {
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

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(final String branchName) {
        this.branchName = branchName;
    }
}
