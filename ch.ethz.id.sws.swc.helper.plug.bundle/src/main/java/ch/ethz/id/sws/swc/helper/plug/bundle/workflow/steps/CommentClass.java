/*
 * Workflow step that replaces the whole source of the type just created through the wizard page
 * with a template from resources/createView. It edits a working copy of the compilation unit,
 * reconciles it and commits it, so the change goes through the Java model rather than a direct
 * file write.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.PersistCreationHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.wizards.page.NewModelViewPage;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.IWorkflowStep;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IBuffer;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;

public class CommentClass extends AbstractWorkflowStep implements IWorkflowStep {

    private final NewModelViewPage config;
    private final String templateName;

    public CommentClass(final NewModelViewPage config, final String templateName) {
        this.config = config;
        this.templateName = templateName;
    }

    @Override
    public boolean execute(final IProgressMonitor monitor) throws CoreException, IOException, InterruptedException {
        final IType newClass = config.getCreatedType();
        final ICompilationUnit compilationUnit = newClass.getCompilationUnit();
        final ICompilationUnit workingCopy = compilationUnit.getWorkingCopy(monitor);
        try {
            final IBuffer buffer = workingCopy.getBuffer();
            // The template is a format string whose three %s slots take, in order, the license text,
            // the package name and the simple type name.
            final String template = PersistCreationHelper.retrieveTemplate(getResource(templateName, "resources/createView"));
            buffer.setContents(String.format(template,
                                             PersistCreationHelper.retrieveLicense(),
                                             config.getPackageFragment().getElementName(),
                                             removePath(config.getTypeName())));
            // Commits without forcing after a reconcile that builds no AST. Discarding must come after
            // the commit, or the edited contents would be lost; it also comes when a step fails.
            workingCopy.reconcile(ICompilationUnit.NO_AST, false, null, monitor);
            workingCopy.commitWorkingCopy(false, monitor);
        } finally {
            workingCopy.discardWorkingCopy();
        }

        return true;
    }

}
