package ch.ethz.id.sws.swc.helper.plug.bundle.workflow;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.LogHelper;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Runs a chain of steps, one progress unit each. A cancel ends the run with an
 * OperationCanceledException, which the wizard container reports as an InterruptedException.
 */
public abstract class AbstractWorkflow {

	private final IProgressMonitor monitor;

	protected AbstractWorkflow(final IProgressMonitor monitor) {
		this.monitor = monitor;
	}

	public abstract void execute() throws CoreException, IOException;

	protected IProgressMonitor getMonitor() {
		return monitor;
	}

	/**
	 * Runs the step and its successors in order.
	 */
	protected void run(final String name, final IWorkflowStep first) throws CoreException, IOException {
		int count = 1;
		for (IWorkflowStep step = first; step.hasNext(); step = step.getNext()) {
			count++;
		}
		final SubMonitor sub = SubMonitor.convert(monitor, name, count);
		try {
			for (IWorkflowStep step = first; step != null; step = step.hasNext() ? step.getNext() : null) {
				if (!step.execute(sub.split(1))) {
					LogHelper.log(String.format("%s: nothing done by %s", name, step.getClass().getSimpleName())); //$NON-NLS-1$
				}
			}
		} catch (InterruptedException exc) {
			throw new OperationCanceledException();
		}
	}
}
