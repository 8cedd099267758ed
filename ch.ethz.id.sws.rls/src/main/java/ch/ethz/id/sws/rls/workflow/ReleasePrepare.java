/*
 * Prepares a release according to the wizard's git type. Branch and tag releases run a
 * sub-workflow of steps and then push with a reset. The default case runs Maven release:prepare
 * directly and then does a plain push, while an undefined type does nothing and succeeds. Each
 * push first deletes backup poms and uses the configured SCM credentials.
 */
package ch.ethz.id.sws.rls.workflow;

import ch.ethz.id.sws.rls.util.DirectoryHelper;
import ch.ethz.id.sws.rls.util.GitHelper;
import ch.ethz.id.sws.rls.util.MavenInvoker;

import java.io.File;
import java.io.IOException;

import org.apache.maven.shared.invoker.MavenInvocationException;

/**
 * With this workflow step a release:prepare will be executed.
 */
public class ReleasePrepare implements IWorkflowStep {

    /**
     * These goals run in this order, and only the last carries DEBUG_OPTS.
     */
    private static final String[] GOALS = {
            "clean",
            "release:clean",
            "release:prepare " + DEBUG_OPTS };

    @Override
    public int execute(final Configuration configuration) throws WorkflowException {

        String ref = "refs/heads/master";

        switch (configuration.getGitType()) {

        // The current branch is stored in the configuration, so that CleanUp later switches back
        // to it, and it is also the ref that gets pushed.
        case ON_BRANCH:
            final GitHelper helper = new GitHelper(configuration.pomFile.getParentFile());
            ref = helper.getBranchName();
            configuration.setBranchName(ref);
            return prepare(configuration, ref, new BranchTagWorkflow(configuration));

        // Tag releases push to the production branch.
        case ON_TAG:
            ref = "refs/heads/production";
            return prepare(configuration, ref, new TagsTagWorkflow(configuration));
            
        case UNDEFINED:
            return 0;
            
        default:
            return prepareDefault(configuration, ref);
        }

    }

    private int prepareDefault(final Configuration configuration, final String ref) throws WorkflowException {
        
        int exit = 0;
        
        final MavenInvoker invoker = new MavenInvoker(configuration.pomFile, configuration.getMvnRuntime());

        invoker.setProfiles(configuration.getProfiles());
        invoker.setSettings(configuration.getMvnSettings());

        invoker.addProperty("eth.git.user", configuration.getScmUser());
        invoker.addProperty("eth.git.pass", configuration.getScmPW());

        // The next development version is VersionNumberHelper's version for releaseVersion with
        // -SNAPSHOT appended. The arguments property passes the test-skip flag on to the build
        // that release:prepare starts.
        invoker.addProperty("developmentVersion",
                new VersionNumberHelper(configuration.releaseVersion).getVersion() + "-SNAPSHOT");
        invoker.addProperty("arguments", "\"-Dmaven.test.skip=true\"");
        try {
            exit = invoker.execute(GOALS);

            // release.properties is removed whether or not Maven succeeded, but the push happens
            // only on exit 0.
            delReleaseProperties(configuration.pomFile.getParentFile());
            
            if (exit == 0) {
                exit = new PushHelper(configuration).push(ref);
            }

            return exit;
        }  catch (IOException | WorkflowException | MavenInvocationException exc) {
            throw new WorkflowException(exc);
        }
    }

    private void delReleaseProperties(final File homeDir) {
        
        final File relProperties = new File(homeDir, "release.properties");
        
        if (relProperties.exists()) {
            relProperties.delete();
        }
    }
    
    /**
     * Runs the steps until one returns a non-zero code, and returns that code without pushing;
     * only when every step returns 0 does it push ref. With five steps, a 1 from the second ends
     * the loop with 1, while five zeros leave the push result to decide. An empty workflow pushes
     * at once.
     */
    private int prepare(final Configuration configuration, final String ref, final AbstractWorkflow workflow)
            throws WorkflowException {

        int exit = 0;
        
        do {
            if (!workflow.hasNextStep()) {
                if (exit == 0) {
                    try {
                        exit = new PushHelperWithReset(configuration).push(ref);
                    }  catch (IOException | WorkflowException exc) {
                        throw new WorkflowException(exc);
                    }
                }
                return exit;
            }
            exit = workflow.doNextStep();
        } while (exit == 0);
        
        return exit;
    }

    /**
     * Deletes backup poms in the project directory when constructed, before any push, and captures
     * the SCM user and password.
     */
    private static class PushHelper {
        protected GitHelper helper;
        protected String user;
        protected String pw;

        protected PushHelper(final Configuration configuration) {
            final File parent = configuration.pomFile.getParentFile();
            DirectoryHelper.deleteBackupPoms(parent);
            helper = new GitHelper(parent);
            user = configuration.getScmUser();
            pw = configuration.getScmPW();
        }

        protected int push(final String ref) throws IOException, WorkflowException {
            return helper.push(user, pw, ref)?0:1;
        }
    }

    /**
     * Uses the same setup as PushHelper but pushes through pushReset instead of push.
     */
    private static class PushHelperWithReset extends PushHelper {

        protected PushHelperWithReset(final Configuration configuration) {
            super(configuration);
        }

        @Override
        protected int push(final String ref) throws IOException, WorkflowException {
            return helper.pushReset(user, pw, ref)?0:1;
        }
    }
}
