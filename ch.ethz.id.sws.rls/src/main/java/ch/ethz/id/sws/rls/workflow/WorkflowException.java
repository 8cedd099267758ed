package ch.ethz.id.sws.rls.workflow;

/**
 * This is a simple wrapper for any exception information that may
 * occur with the execution of a workflow.
 *
 */
public class WorkflowException extends Exception {

	/**
	 * Wrapping an exception
	 */
	public WorkflowException(final Exception exc) {
		// The cause is kept so the original failure stays visible.
		super(exc);
	}
}
