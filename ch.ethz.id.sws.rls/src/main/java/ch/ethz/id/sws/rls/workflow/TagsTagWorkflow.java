package ch.ethz.id.sws.rls.workflow;

/**
 * This workflow sets the final version, checks it in, tags it and
 * prepares production.
 *
 */
public class TagsTagWorkflow extends AbstractWorkflow {

	/**
	 * The final version must be set and checked in before it is tagged, so the order matters.
	 */
	private final static IWorkflowStep[] STEPS = { //
	new MvnClean(), //
			new SetVersionFinal(), //
			new CheckinFinal(), //
			new TagFinal(), //
			new PrepareProduction() //
	};

	protected TagsTagWorkflow(Configuration inConfiguration) {
		super(STEPS, inConfiguration);
	}

}
