/*
 * Deletes the sibling copy "<project dir>-final" when DirectoryHelper reports it deleteable, the
 * same path CopyFinal writes to. It always returns 0, so a missing or undeletable copy never stops
 * a workflow.
 */
package ch.ethz.id.sws.rls.workflow;

import ch.ethz.id.sws.rls.util.DirectoryHelper;
import ch.ethz.id.sws.rls.util.LogHelper;

import java.io.File;

public class DeleteFinal extends AbstractStep implements IWorkflowStep {

    @Override
    public int execute(final Configuration inConfiguration) throws WorkflowException {

        final File checkOut = new File(inConfiguration.pomFile.getParentFile().getAbsolutePath() + "-final");

        final DirectoryHelper dirHelper = new DirectoryHelper(checkOut);

        if (dirHelper.isDeleteable()) {
            LogHelper.log("Cleaning up check out directory " + getPath(checkOut));
            dirHelper.delete();
        }
        
        return 0;
    }

}
