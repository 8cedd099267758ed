package ch.ethz.id.sws.swc.helper.plug.bundle.workflow;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * One step of a workflow; the steps of a workflow form a chain through {@link #setNext}.
 */
public interface IWorkflowStep {

	/**
	 * Runs the step.
	 *
	 * @param monitor the progress monitor
	 * @return false if the step had nothing to do
	 */
	boolean execute(IProgressMonitor monitor) throws CoreException, IOException, InterruptedException;

	/**
	 * Sets the step that follows this one.
	 *
	 * @return the step just set
	 */
	IWorkflowStep setNext(IWorkflowStep nextStep);

	boolean hasNext();

	IWorkflowStep getNext();
}
