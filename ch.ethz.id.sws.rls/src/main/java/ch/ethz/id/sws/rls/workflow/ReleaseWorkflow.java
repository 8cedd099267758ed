package ch.ethz.id.sws.rls.workflow;

/**
 * This is the main workflow of the plugin
 * It runs following steps
 * <br>- Prepares the release
 * <br>- Checks out and installs the maven artifact
 * <br>- Cleans up afterwards
 *
 */
public class ReleaseWorkflow extends AbstractWorkflow {

	/**
	 * The array is shared by every instance and its order is the run order, so checkout and
	 * install come after the prepare step.
	 */
	private final static IWorkflowStep[] STEPS = { new ReleasePrepare(),
			new Checkout(), new Install(), new CleanUp() };

	public ReleaseWorkflow(Configuration inConfiguration) {
		super(STEPS, inConfiguration);

	}

}
