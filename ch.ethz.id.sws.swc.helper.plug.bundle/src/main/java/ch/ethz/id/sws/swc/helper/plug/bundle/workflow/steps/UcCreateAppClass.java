/*
 * Generates the SWC application class of a UC bundle when the configuration asks for app bundle
 * support. execute resolves the bundle's Java project and its src folder. createAppClass then
 * fills the class template and hands the source to UcBundleCreationHelper.createClass. The bundle
 * id serves both as the workspace project name and as the package of the class.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.PersistCreationHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.UcBundleCreationHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.IWorkflowStep;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.UcConfiguration;

import java.io.IOException;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Implementation of {@link IWorkflowStep} that creates the
 * SWCApplicatoin class for the UC bundle if necessary.
 */
public class UcCreateAppClass extends AbstractWorkflowStep implements IWorkflowStep {
	
	private final UcConfiguration configuration;

	/**
	 * Crete the step with a configuration capturing the already provided user
	 * input.
	 * @param configuration the configuration.
	 */
	public UcCreateAppClass(UcConfiguration configuration) {
		this.configuration = configuration;
	}
	
	@Override
	public boolean execute(IProgressMonitor monitor) throws CoreException, IOException,
			InterruptedException {
		// Without app bundle support the step does nothing but still returns true.
		if (!configuration.hasAppBundleSupport()) {
			return true;
		}
        SubMonitor subMonitor = convert(monitor, "Add SWC application class.");
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IProject project = workspace.getRoot().getProject(configuration.getBundleId());
        IJavaProject javaProject = JavaCore.create(project);
        IFolder srcFolder = createFolderChkd(subMonitor, project, "src");
        createAppClass(javaProject, srcFolder, subMonitor);
		return true;
	}

	private void createAppClass(IJavaProject javaProject, IFolder pkgSrc, SubMonitor subMonitor)
			throws JavaModelException, IOException {
		String template = PersistCreationHelper.retrieveTemplate(
				getResource("Uc.SWCApplication.tmpl", "resources/createUc"));
		String pkgName = configuration.getBundleId();
        String appName = UcBundleCreationHelper.createAppName(pkgName);
		// The template is filled positionally with license, package name, bundle label, app name
		// and servlet name, so its format specifiers must follow that order. If the template has
		// more specifiers than these five arguments, String.format throws. The class is written as
		// appName + ".java" in the package equal to the bundle id.
		UcBundleCreationHelper.createClass(javaProject, pkgSrc, subMonitor, 
			String.format(template, 
				configuration.getLicense(),
				pkgName,
				configuration.getBundleLabel(),
				appName,
				configuration.getServletName()),
			appName + ".java",
			pkgName);		
	}

}
