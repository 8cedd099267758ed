/*
 * Removes what a release leaves behind, in a fixed order. For tag or branch releases, the
 * project's git repository is first switched back to the configured branch. For tag releases only,
 * matching release-candidate packages and bundles are then deleted over REST, and any failure
 * there is only logged. Temporary and backup poms are deleted next, and the checkout directory
 * goes last, but only when deleteCoDir is set.
 */
package ch.ethz.id.sws.rls.workflow;

import ch.ethz.id.sws.rls.util.DirectoryHelper;
import ch.ethz.id.sws.rls.util.GitHelper;
import ch.ethz.id.sws.rls.util.JsonHelper;
import ch.ethz.id.sws.rls.util.JsonVisitor;
import ch.ethz.id.sws.rls.util.LogHelper;
import ch.ethz.id.sws.rls.util.PreferencesUtil;
import ch.ethz.id.sws.rls.util.RestHelper;
import ch.ethz.id.sws.rls.wizards.WRReleaseWizardPage;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import org.eclipse.equinox.security.storage.StorageException;
import org.json.JSONException;

/**
 * With this workflow step the release leftovers (release candidates, temporary
 * poms and the checkout directory) are cleaned up.
 */
public class CleanUp extends AbstractStep implements IWorkflowStep {

    /**
     * Repository path under which packages are listed and deleted, with one folder per release
     * group.
     */
    private static final String PKG_DIR = "/etc/packages";

    @Override
    public int execute(final Configuration configuration)
            throws WorkflowException {

        // The branch name is refs/heads/master unless ReleasePrepare stored the current branch for
        // a branch release.
        if (WRReleaseWizardPage.GitType.ON_TAG.equals(configuration.getGitType())
                || WRReleaseWizardPage.GitType.ON_BRANCH.equals(configuration.getGitType())) {
            final GitHelper helper = new GitHelper(configuration.pomFile.getParentFile());
            helper.switchTo(configuration.getBranchName());
        }

        if (WRReleaseWizardPage.GitType.ON_TAG.equals(configuration.getGitType())) {
            try {
                final RestHelper rest = new RestHelper(configuration.getReleaseSrvUrl(), configuration.getReleaseUser(),
                        configuration.getCqPW());

                // When the server check fails, nothing is deleted remotely. REST, JSON and
                // credential errors also end only this remote part, so the local cleanup below
                // still runs.
                if (rest.isOk()) {
                    removeReleaseCandidates(configuration, rest);
                    removeRCBundles(configuration, rest);
                }
            } catch (IOException | JSONException | StorageException exc) {
                LogHelper.error(exc);
            }
        }

        final File parent = configuration.pomFile.getParentFile();
        DirectoryHelper.deleteTempPoms(parent);
        DirectoryHelper.deleteBackupPoms(parent);
        
        final File toDelete = getCheckOut(parent, configuration.releaseName);
        
        // With deletion turned off, the step succeeds and only logs the path so it can be removed
        // by hand.
        if (!configuration.deleteCoDir) {
            LogHelper.log("Checkout directory (delete manually!): " + getPath(toDelete));
            return 0;
        }

        LogHelper.log("About to delete " + getPath(toDelete));
        final DirectoryHelper dirHelper = new DirectoryHelper(toDelete);

        // A deleteable directory yields 0 whether or not deleteCheckOut works, with a warning on
        // failure; only a directory that is not deleteable yields 1.
        if (dirHelper.isDeleteable()) {
            if (dirHelper.deleteCheckOut()) {
                return 0;
            }
            LogHelper.warn("Could not delete the checkout directory for the release! (" + getPath(toDelete) + ")");
            return 0;
        }

        LogHelper.warn("Could not delete the checkout directory for the release! (" + getPath(toDelete) + ")");
        return 1;
    }

    /**
     * Lists the group's packages from <PKG_DIR>/<group>.1.json. It keeps those that filterPackages
     * matches against the first word of releaseName and the rcIndicator preference, read with
     * "-A-rc" as the second argument, and deletes each one through postDelete.
     */
    private void removeReleaseCandidates(final Configuration inConfiguration, final RestHelper inRestHelper)
            throws MalformedURLException, IOException, JSONException, StorageException {

        final JsonVisitor json = new JsonVisitor();
        inRestHelper.get(String.format("%s/%s.1.json", PKG_DIR, inConfiguration.getReleaseGroup()), json);

        final String rcContains = PreferencesUtil.getValue("rcIndicator", "-A-rc");

        final List<String> rcList = JsonHelper.filterPackages(json.getJson(), inConfiguration.releaseName.split(" ")[0],
                rcContains);

        for (final String rcName : rcList) {
            String path = String.format("%s/%s/%s", PKG_DIR, inConfiguration.getReleaseGroup(), rcName);
            int httpStatus = inRestHelper.postDelete(path);
            // Integer division accepts the statuses 200 to 399: 204/200 is 1, while 404/200 is 2
            // and 199/200 is 0. A failed delete only warns, and the loop goes on.
            if ((httpStatus / 200) != 1) {
                LogHelper.warn("Could not delete release candidate " + rcName);
            }
        }
    }

    /**
     * Same pattern as removeReleaseCandidates, but it reads /apps/<group>/install.1.json, filters
     * with filterBundles and deletes entries under /apps/<group>/install.
     */
    private void removeRCBundles(final Configuration inConfiguration, final RestHelper inRestHelper)
            throws MalformedURLException, IOException, JSONException, StorageException {

        final JsonVisitor json = new JsonVisitor();
        inRestHelper.get(String.format("/apps/%s/install.1.json", inConfiguration.getReleaseGroup()), json);

        final String rcContains = PreferencesUtil.getValue("rcIndicator", "-A-rc");

        final List<String> rcList = JsonHelper.filterBundles(json.getJson(), inConfiguration.releaseName.split(" ")[0],
                rcContains);

        for (final String rcName : rcList) {
            final String path = String.format("/apps/%s/install/%s", inConfiguration.getReleaseGroup(), rcName);
            final int httpStatus = inRestHelper.postDelete(path);
            if ((httpStatus / 200) != 1) {
                LogHelper.warn("Could not delete rc bundle " + rcName);
            }
        }
    }
}
