/*
 * Fixes the branch release order: SetVersion, CheckinFinal, TagBranch, SetVersionSnapshot, then
 * Checkin, with one static step array shared by every instance.
 */
package ch.ethz.id.sws.rls.workflow;

public class BranchTagWorkflow extends AbstractWorkflow {

    private static final IWorkflowStep[] STEPS = {
        new SetVersion(),
        new CheckinFinal(),
        new TagBranch(),
        new SetVersionSnapshot(),
        new Checkin()
    };

    public BranchTagWorkflow(final Configuration inConfiguration) {
        super(STEPS, inConfiguration);
    }

}
