/*
 * Workflow step that turns on DS annotation processing for the whole workspace by storing
 * enabled=true in the instance-scope preference node org.eclipse.pde.ds.annotations.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps;

import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.IWorkflowStep;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.Preferences;

public class DsAnnotationsStep extends AbstractWorkflowStep implements IWorkflowStep {

    @Override
    public boolean execute(final IProgressMonitor monitor) throws CoreException, IOException, InterruptedException {
        final SubMonitor subMonitor = convert(monitor, "Activate DS Annotations.");
        // Reports one of the 100 units; the rest of the work is never reported.
        subMonitor.split(1);

        // enable DS annotations
        final Preferences prefs = InstanceScope.INSTANCE.getNode("org.eclipse.pde.ds.annotations");
        prefs.put("enabled", "true");

        return true;
    }

}
