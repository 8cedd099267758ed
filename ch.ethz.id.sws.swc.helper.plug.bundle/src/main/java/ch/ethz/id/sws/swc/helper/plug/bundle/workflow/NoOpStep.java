/*
 * Ends a workflow chain: hasNext reports false even after setNext, and execute does nothing and
 * returns false.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class NoOpStep extends AbstractWorkflowStep implements IWorkflowStep {

	@Override
	public boolean hasNext() {
		return false;
	}

	@Override
	public boolean execute(final IProgressMonitor monitor) throws CoreException, IOException {
		return false;
	}
}
