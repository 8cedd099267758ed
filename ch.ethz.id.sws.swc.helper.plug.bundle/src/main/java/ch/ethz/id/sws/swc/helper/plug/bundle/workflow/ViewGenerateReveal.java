package ch.ethz.id.sws.swc.helper.plug.bundle.workflow;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.LogHelper;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * Shows a generated resource in the workbench: selects it in the views and opens a file in its
 * editor. A resource that does not exist is left alone.
 */
public final class ViewGenerateReveal {

	private ViewGenerateReveal() {
	}

	public static void execute(final IResource resource, final IWorkbench workbench) {
		final IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (resource == null || !resource.exists() || window == null) {
			return;
		}
		BasicNewResourceWizard.selectAndReveal(resource, window);
		if (resource instanceof IFile) {
			try {
				IDE.openEditor(window.getActivePage(), (IFile) resource);
			} catch (PartInitException exc) {
				LogHelper.error(String.format("Unable to open '%s'!", resource.getFullPath()), exc); //$NON-NLS-1$
			}
		}
	}
}
