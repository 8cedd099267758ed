package ch.ethz.id.sws.rls.workflow;

/**
 * Making a lame workflow out of not really workflow aware steps.
 * 
 */
public interface IWorkflowStep {

    /**
     * Appended to a goal string, so the Maven debug flag goes into the same argument as the goal.
     */
    static final String DEBUG_OPTS = " -X";
    
    /**
     * Executes the particular workflow step.
     * 
     * @param inConfiguration
     *            the configuration from the user.
     * @return 0 = no error, 1 = indicating error
     * @throws WorkflowException
     *             indicates an error with a caused exception
     */
    int execute(final Configuration inConfiguration) throws WorkflowException;
}
