/*
 * Generates table view code into a class that the wizard page has already created. execute takes
 * the created type from the NewModelViewPage2 and picks the editable or plain generator according
 * to the page's editable flag. It passes both generators the same compilation unit, model class,
 * helper class, checked fields and editor name, then builds.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.EditableTableViewGenerator;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.TableViewGenerator;
import ch.ethz.id.sws.swc.helper.plug.bundle.wizards.page.NewModelViewPage;
import ch.ethz.id.sws.swc.helper.plug.bundle.wizards.page.NewModelViewPage2;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.IWorkflowStep;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IType;

public class TableGenerateProcess extends AbstractWorkflowStep implements IWorkflowStep {
	
	private final NewModelViewPage2 config;

	public TableGenerateProcess(NewModelViewPage2 config) {
		this.config = config;
	}
	
	@Override
	public boolean execute(IProgressMonitor monitor) throws CoreException, IOException,
			InterruptedException {
		IType newClass = config.getCreatedType();
		// Returns false and generates nothing when the page reports no created type.
		if (newClass == null) {
			return false;
		}
		TableViewGenerator generator;
		if (config.isTableEditable()) {
			generator = new EditableTableViewGenerator(
					newClass.getCompilationUnit(), 
					config.getModelClass(), 
					config.getHelperClass(),
					config.getCheckedFields(),
					getEditorName(config));
		} else {
			generator = new TableViewGenerator(
					newClass.getCompilationUnit(), 
					config.getModelClass(), 
					config.getHelperClass(),
					config.getCheckedFields(),
					getEditorName(config));
		}
		generator.build(convert(monitor, "Generate table view code."));
		return true;
	}

	/**
	 * For a NewModelViewPage2 the editor name is the page's edit class name; otherwise it is the
	 * page's type name passed through the inherited removePath.
	 */
	private String getEditorName(NewModelViewPage config) {
		if (config instanceof NewModelViewPage2) {
			return ((NewModelViewPage2) config).getEditClassName();
		}
		return removePath(config.getTypeName());		
	}
	
	

}
