/*
 * Generates a table view for a model class through a chain of three steps built on the wizard
 * page: create the type, comment the class from the TableView template, then generate the table
 * code.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow;

import ch.ethz.id.sws.swc.helper.plug.bundle.wizards.page.NewModelViewPage2;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.CommentClass;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.CreateTypeStep;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.TableGenerateProcess;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Creates the table view (an e4 part) of a model class from the wizard's pages.
 */
public class TableGenerationWorkflow extends AbstractWorkflow {

	private final NewModelViewPage2 page;

	public TableGenerationWorkflow(final NewModelViewPage2 page, final IProgressMonitor monitor) {
		super(monitor);
		this.page = page;
	}

	@Override
	public void execute() throws CoreException, IOException {
		// Only this first step is passed to run, and the other two are reached through setNext, so
		// a new step must be linked into this chain to take part.
		final IWorkflowStep first = new CreateTypeStep(page);
		first.setNext(new CommentClass(page, "TableView.tmpl")) //$NON-NLS-1$
				.setNext(new TableGenerateProcess(page));
		run("Generate table view", first); //$NON-NLS-1$
	}
}
