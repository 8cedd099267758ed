/*
 * Recreates a release checkout directory beside the project and fills it from a git tag. The
 * directory is ../relCheckout/<first word of releaseName>, relative to the pom's folder, and it is
 * emptied first when DirectoryHelper reports it deleteable. The step returns 0 when
 * checkOutForRelease succeeds and 1 otherwise, and IO or interrupt failures become
 * WorkflowException.
 */
package ch.ethz.id.sws.rls.workflow;

import ch.ethz.id.sws.rls.util.DirectoryHelper;
import ch.ethz.id.sws.rls.util.GitHelper;
import ch.ethz.id.sws.rls.util.LogHelper;

import java.io.File;
import java.io.IOException;

/**
 * With this workflow step a Checkout is executed based on a release tag.
 */
public class Checkout extends AbstractStep implements IWorkflowStep {

    @Override
    public int execute(final Configuration configuration)
    throws WorkflowException {

        final File checkOut = getCheckOut(configuration.pomFile.getParentFile(), configuration.releaseName);
        
        final DirectoryHelper dirHelper = new DirectoryHelper(checkOut);

        if (dirHelper.isDeleteable()) {
            LogHelper.log("Cleaning up check out directory " + getPath(checkOut));
            dirHelper.deleteCheckOut();
        }

        dirHelper.create();
        int exit = 0;
        
        final GitHelper helper = new GitHelper(configuration.pomFile.getParentFile());
        
        try {
            Thread.sleep(500);
            exit = helper.checkOutForRelease(getTag(configuration), checkOut)?0:1;
            Thread.sleep(500);
        } catch (IOException | InterruptedException exc) {
            throw new WorkflowException(exc);
        }

        return exit;
    }

    /**
     * The tag is the first word of releaseName, a hyphen and releaseVersion: the name "shop
     * portal" with version "1.2.0" gives "shop-1.2.0".
     */
    private String getTag(final Configuration configuration){
        final String[] splitsName = configuration.releaseName.split(" ");
        return String.format("%s-%s", splitsName[0], configuration.releaseVersion);

    }
}
