/*
 * Runs Maven deploy with DEBUG_OPTS on the pom in the release checkout directory. It passes the
 * configured profiles and settings file, plus the cq password and the Nexus user and password as
 * properties. The step returns MavenInvoker's exit value, and invocation failures become
 * WorkflowException.
 */
package ch.ethz.id.sws.rls.workflow;

import ch.ethz.id.sws.rls.util.MavenInvoker;

import java.io.File;

import org.apache.maven.shared.invoker.MavenInvocationException;

/**
 * With this workflow step an installation af the generated packages with the Maven Installer will be executed.
 * 
 */
public class Install extends AbstractStep implements IWorkflowStep {

    private static final String[] GOALS = { "deploy " + DEBUG_OPTS };

    @Override
    public int execute(final Configuration configuration) throws WorkflowException {

        // Relies on Checkout having filled the ../relCheckout directory for this release name.
        final MavenInvoker invoker = new MavenInvoker(
                new File(getCheckOut(configuration.pomFile.getParentFile(), configuration.releaseName), "pom.xml"), configuration.getMvnRuntime());

        invoker.setProfiles(configuration.getProfiles());
        invoker.setSettings(configuration.getMvnSettings());
        invoker.addProperty("cq.password", configuration.getCqPW());

        invoker.addProperty("eth.nexus.user", configuration.getNexusUser());
        invoker.addProperty("eth.nexus.pass", configuration.getNexusPW());

        try {
            return invoker.execute(GOALS);
        } catch (MavenInvocationException exc) {
            throw new WorkflowException(exc);
        }
    }
}
