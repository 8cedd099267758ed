/*
 * Runs Maven clean on the project's own pom, not on the release checkout, with the configured
 * profiles and settings but no credentials; invocation failures are wrapped in WorkflowException.
 */
package ch.ethz.id.sws.rls.workflow;

import ch.ethz.id.sws.rls.util.MavenInvoker;

import org.apache.maven.shared.invoker.MavenInvocationException;

public class MvnClean extends AbstractStep implements IWorkflowStep {

    private static final String[] GOALS = { "clean" };

    
    @Override
    public int execute(final Configuration inConfiguration) throws WorkflowException {
        
        final MavenInvoker invoker = new MavenInvoker(inConfiguration.pomFile, inConfiguration.getMvnRuntime() );

        invoker.setProfiles(inConfiguration.getProfiles());
        invoker.setSettings(inConfiguration.getMvnSettings());
        
        try {
            return invoker.execute(GOALS);
        } catch (MavenInvocationException exc) {
            throw new WorkflowException(exc);
        }
    }

}
