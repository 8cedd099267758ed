/*
 * Fills the created type with the edit view of the model class: its fields in the order of the
 * field-order page, saved through the DB helper factory of the DB helper page.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.EditViewGenerator;
import ch.ethz.id.sws.swc.helper.plug.bundle.wizards.page.DBHelperPage;
import ch.ethz.id.sws.swc.helper.plug.bundle.wizards.page.NewModelViewPage;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.IWorkflowStep;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.wizard.IWizardPage;

public class EditViewGenerateProcess extends AbstractWorkflowStep implements IWorkflowStep {

	private final NewModelViewPage page;

	public EditViewGenerateProcess(final NewModelViewPage page) {
		this.page = page;
	}

	@Override
	public boolean execute(final IProgressMonitor monitor) throws CoreException, IOException, InterruptedException {
		final IType newClass = page.getCreatedType();
		if (newClass == null) {
			return false;
		}
		final IWizardPage dbHelperPage = page.getWizard().getPage("DBHelperPage"); //$NON-NLS-1$
		final IType dbHelperClass = dbHelperPage instanceof DBHelperPage ? ((DBHelperPage) dbHelperPage).getHelperClass() : null;
		new EditViewGenerator(newClass.getCompilationUnit(), page.getModelClass(), dbHelperClass, page.getOrderedFields(),
				false).build(convert(monitor, "Generate edit view code.")); //$NON-NLS-1$
		return true;
	}
}
