/*
 * Creates the type that the new-type page of a view wizard describes (source folder, package,
 * name); the following steps fill it.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps;

import ch.ethz.id.sws.swc.helper.plug.bundle.wizards.page.NewModelViewPage;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.IWorkflowStep;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class CreateTypeStep extends AbstractWorkflowStep implements IWorkflowStep {

	private final NewModelViewPage page;

	public CreateTypeStep(final NewModelViewPage page) {
		this.page = page;
	}

	@Override
	public boolean execute(final IProgressMonitor monitor) throws CoreException, IOException, InterruptedException {
		page.createType(convert(monitor, "Create type.")); //$NON-NLS-1$
		return true;
	}
}
