package ch.ethz.id.sws.rls.workflow;

import ch.ethz.id.sws.rls.util.GitHelper;

/**
 * With this workflow step a check in to git will be executed.
 */
public class Checkin extends AbstractStep implements IWorkflowStep {
    
    /**
     * Commits in the directory of the pom and maps the git result to the step exit code, where 0
     * means success.
     */
    @Override
    public int execute(final Configuration inConfiguration)
            throws WorkflowException {
        
        final GitHelper helper = new GitHelper(inConfiguration.pomFile.getParentFile());
        return helper.checkIn(getMessage())?0:1;

    }

    /**
     * Subclasses override this to change the commit message only.
     */
    protected String getMessage(){
        return "[ethz-cq-release] prepare for next development iteration";
    }
}
