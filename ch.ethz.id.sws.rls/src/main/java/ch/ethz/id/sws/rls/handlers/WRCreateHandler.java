/*
 * Command handler that queries Nexus, while a project is selected, for recent releases of the
 * configured projects in a cancelable progress dialog, then shows the results in a feedback
 * dialog. The workbench calls setEnabled with the evaluation context, which records the selected
 * project that isEnabled checks. The project only gates enablement. execute runs the query on a
 * worker thread and hands the result back to the UI thread.
 */
package ch.ethz.id.sws.rls.handlers;

import ch.ethz.id.sws.rls.util.FeedbackDialog;
import ch.ethz.id.sws.rls.util.LogHelper;
import ch.ethz.id.sws.rls.util.NexusQuery;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class WRCreateHandler extends AbstractHandler {
	
	private IProject project;
	
	public WRCreateHandler() { }

	@Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
      GetReleases runner = new GetReleases();
      try {
        // Runs forked, so the network calls stay off the UI thread, and an IOException arrives
        // wrapped and is logged.
        new ProgressMonitorDialog(Display.getDefault().getActiveShell()).run(true, true, runner);
      } catch (InvocationTargetException exc) {
        LogHelper.error(exc);
      } catch (InterruptedException e) {
        LogHelper.log("Nexus query for AEM releases interrupted.");
      }
      return null;
	}

	@Override
	public void setEnabled(Object evaluationContext) {
	  // Cleared first, so the handler stays disabled unless the first element of the default
	  // variable is a project.
	  project = null;
	  if (evaluationContext instanceof IEvaluationContext) {
		IEvaluationContext context = (IEvaluationContext) evaluationContext;
		List<?> variables = (List<?>) context.getDefaultVariable();
		if (variables.size() > 0 && variables.get(0) instanceof IProject) {
		  project = (IProject) variables.get(0);
		}
	  }
	  super.setEnabled(evaluationContext);
    }
	
	@Override
    public boolean isEnabled() {
	  if (project != null) { return true; } 
	  return false;
    }
	
	private static class GetReleases implements IRunnableWithProgress {

    @Override
    public void run(IProgressMonitor monitor)
        throws InvocationTargetException, InterruptedException {
      NexusQuery query = new NexusQuery();
      try {
        query.query(monitor);
      } catch (IOException exc) {
        throw new InvocationTargetException(exc);
      }
      // Dialogs must be opened on the UI thread, so the feedback is queued there once the query
      // has finished.
      Display.getDefault().asyncExec(() -> feedback(Display.getDefault().getActiveShell(), query)); 
    }
    
    private void feedback(Shell shell, NexusQuery query) {
      FeedbackDialog feedback = new FeedbackDialog(shell, null, query.getDeliverables());
      feedback.open();
    }
	  
	}

}
