/*
 * Generates an edit view for a model class through a chain of three steps built on the wizard
 * page: create the type, comment it from the EditView template, then generate the view code; only
 * the first step is passed to run, and the rest are reached through setNext.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow;

import ch.ethz.id.sws.swc.helper.plug.bundle.wizards.page.NewModelViewPage;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.CommentClass;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.CreateTypeStep;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.EditViewGenerateProcess;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Creates the edit view (a dialog) of a model class from the wizard's pages.
 */
public class ViewGenerationWorkflow extends AbstractWorkflow {

	private final NewModelViewPage page;

	public ViewGenerationWorkflow(final NewModelViewPage page, final IProgressMonitor monitor) {
		super(monitor);
		this.page = page;
	}

	@Override
	public void execute() throws CoreException, IOException {
		final IWorkflowStep first = new CreateTypeStep(page);
		first.setNext(new CommentClass(page, "EditView.tmpl")) //$NON-NLS-1$
				.setNext(new EditViewGenerateProcess(page));
		run("Generate edit view", first); //$NON-NLS-1$
	}
}
