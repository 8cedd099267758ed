package ch.ethz.id.sws.swc.helper.plug.bundle.handlers;

import ch.ethz.id.sws.swc.helper.plug.bundle.Messages;
import ch.ethz.id.sws.swc.helper.plug.bundle.wizards.ExportWizard;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * This class builds and exports the product.
 */
public class BuildExportHandler extends AbstractHandler {

	/**
	 * Set by setEnabled and read by execute and isEnabled; it holds the folder that directly
	 * contains "configuration", or null when no product export was found.
	 */
	private IFolder sourceFolder;

	public Object execute(ExecutionEvent event) throws ExecutionException {

		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);

		// The wizard gets the folder found during the last enablement check, so execute relies on
		// setEnabled having run before it.
		ExportWizard wizard = new ExportWizard(sourceFolder);
		wizard.init(window.getWorkbench(), createSelection(event));
		WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
		// The page size is given in pixels, as width 630 and height 170.
		dialog.setPageSize(630, 170);
		int rc = dialog.open();

		// If a product was build and exported: show the user a popup
		if (rc == WizardDialog.OK) {
			MessageDialog.openInformation(window.getShell(), Messages.BuildExportHandler_feedback_title,
					Messages.BuildExportHandler_feedback_msg);
		}
		return null;
	}

	/**
	 * Enable (or disable) this command based on the context.
	 * Check if there is a product in the active context.
	 */
	public void setEnabled(Object evaluationContext) {
		// Reset first, so that a context that fails any check below leaves the command disabled
		// instead of keeping an earlier folder.
		this.sourceFolder = null;
		if (evaluationContext instanceof IEvaluationContext) {
			IEvaluationContext context = (IEvaluationContext) evaluationContext;
			@SuppressWarnings("unchecked")
			List<IResource> variables = (List<IResource>) context.getDefaultVariable();
			// Only the first selected element is looked at, and an empty selection leaves the
			// command disabled.
			if (variables.size() > 0 && variables.get(0) instanceof IFolder) {
				IFolder folder = (IFolder) variables.get(0);
				// The folder name must be exactly "target", compared case-sensitively.
				if ("target".equals(folder.getName())) { //$NON-NLS-1$
					sourceFolder = checkStructure(folder);
				}
			}
		}
		super.setEnabled(evaluationContext);
	}

	/* Check to see if we have a product export in this folder hierarchy (i.e. check whether we have a "target/products" directory that has a "configuration" folder in it)
	 * - the "configuration" folder may be directly in target/products
	 * - or further down, as long as each level in between has exactly one sub folder
	 * We return the folder that contains the "configuration" folder if we have a product export, or null otherwise
	 */
	private IFolder checkStructure(IFolder folder) {

		IFolder products = folder.getFolder("products");

		if (!products.exists())
			return null;
		try {
			// A CoreException while listing members, for example on a folder that is not
			// accessible, is treated as "no product".
			return recurseDown(products, "configuration"); //$NON-NLS-1$
		} catch (CoreException e) {
			return null;
		}
	}

	/**
	 * Example: products/a/b/configuration returns b when products holds only a and a holds only b;
	 * if a holds two sub folders and no "configuration", the result is null.
	 */
	private IFolder recurseDown(IFolder parent, String configFolderName) throws CoreException {
		// Only folder names are gathered; files at the same level are ignored, both for the name
		// match and for the one-sub-folder count.
		List<String> folders = Arrays.stream(parent.members())
				.filter(res -> res instanceof IFolder)
				.map(res -> res.getName())
				.collect(Collectors.toList());
		if (folders.contains(configFolderName))
			return parent;

		if (folders.size() == 1)
			return recurseDown(parent.getFolder(folders.get(0)), configFolderName);

		return null;

	}

	@Override
	public boolean isEnabled() {
		if (sourceFolder != null)
			return true;
		return false;
	}

	/**
	 * A selection that is not structured, or is null, is wrapped so that the wizard always
	 * receives an IStructuredSelection.
	 */
	private IStructuredSelection createSelection(ExecutionEvent event) {

		ISelection outSelection = HandlerUtil.getCurrentSelection(event);
		if (outSelection instanceof IStructuredSelection) {
			return (IStructuredSelection) outSelection;
		}

		return new StructuredSelection(outSelection);
	}

}
