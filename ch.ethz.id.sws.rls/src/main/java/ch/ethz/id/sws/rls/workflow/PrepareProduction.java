/*
 * Calls GitHelper.createProduction on the project directory and returns 0 when it reports success,
 * 1 otherwise.
 */
package ch.ethz.id.sws.rls.workflow;

import ch.ethz.id.sws.rls.util.GitHelper;

public class PrepareProduction implements IWorkflowStep {
    
    @Override
    public int execute(final Configuration inConfiguration) throws WorkflowException {
        final GitHelper helper = new GitHelper(inConfiguration.pomFile.getParentFile());
        return helper.createProduction()?0:1;
    }

}
