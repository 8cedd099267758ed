/*
 * Step that does nothing: execute returns false and hasNext always answers false, so it ends a
 * chain even when a successor was set through setNext.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps;

import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.IWorkflowStep;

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
