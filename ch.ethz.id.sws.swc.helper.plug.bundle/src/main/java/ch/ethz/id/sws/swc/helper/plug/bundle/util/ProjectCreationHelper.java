/*
 * Creates a new workspace project as an undoable operation, run in the wizard container with a
 * progress monitor. The outer method builds the project description, including its location, and
 * runs RunnableWithState. That runnable performs the create and keeps the returned status for the
 * caller to read once the container returns.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.util;

import ch.ethz.id.sws.swc.helper.plug.bundle.Messages;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.Configuration;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.ide.undo.CreateProjectOperation;
import org.eclipse.ui.ide.undo.WorkspaceUndoUtil;

/**
 * Helper to create projects.
 */
public final class ProjectCreationHelper {

    private ProjectCreationHelper() {
    }

    /**
     * Creates a project resource given the project name and configuration. If
     * the configuration uses the defaults, the project is created in the
     * default location.
     * 
     * @param projectName
     *            the new project name
     * @param configuration
     *            the configuration to use when generating the project
     * @return a status of creating a new project
     * @throws InterruptedException error while creating the project
     */
    public static IStatus createProject(String projectName,
	    Configuration configuration) throws InterruptedException {

	URI location = null;
	// A null location means the workspace default location; it is used whenever the configuration
	// says to use the defaults.
	if (!configuration.useDefaults()) {
	    location = configuration.getLocationURI();
	}
	return createProject(projectName, configuration, location);
    }

    /**
     * Creates a project resource given the project name, the configuration
     * and its location.
     * 
     * @param projectName
     *            the new project name
     * @param configuration
     *            the configuration to use when generating the project
     * @param location
     *            the new project's location on disk; <b>null</b> means to
     *            create the project in the default location
     * @return a status of creating a new project
     * @throws InterruptedException error while creating the project
     */
    public static IStatus createProject(String projectName,
	    Configuration configuration, URI location)
		    throws InterruptedException {

	final IProjectDescription description = ResourcesPlugin.getWorkspace()
		.newProjectDescription(projectName);
	description.setLocationURI(location);
	final RunnableWithState runnable = new RunnableWithState(description,
		configuration);
	try {
	    // Runs forked and cancelable. The call blocks until the runnable finishes, so the state
	    // read afterwards is final, and a cancel reaches the caller as InterruptedException.
	    configuration.getContainer().run(true, true, runnable);
	} catch (InvocationTargetException exc) {
	    LogHelper.error(
		    String.format("Unable to create the project '%s'!",
			    projectName),
		    exc);
	    // After logging, an error status with code 1 and an empty message is returned, so callers
	    // learn only that creation failed.
	    return new Status(IStatus.ERROR, "ch.ethz.id.sws.swc.helper.plug.bundle", 1, "", null);
	}
	return runnable.getState();
    }

    private static class RunnableWithState implements IRunnableWithProgress {

	/**
	 * Starts as OK and is replaced by the status returned from the create operation.
	 */
	private IStatus state = Status.OK_STATUS;
	private final IProjectDescription description;
	private final Configuration configuration;

	private RunnableWithState(IProjectDescription description,
		Configuration configuration) {

	    this.description = description;
	    this.configuration = configuration;
	}

	@Override
	public void run(IProgressMonitor monitor)
		throws InvocationTargetException, InterruptedException {

	    final CreateProjectOperation op = new CreateProjectOperation(
		    this.description, Messages.ProjectCreationHelper_monitor_msg);
	    try {
		// The shell adapter lets the operation show UI feedback. An ExecutionException is logged
		// here and becomes the error state, so the caller learns that no project was created.
		this.state = op.execute(monitor,
			WorkspaceUndoUtil
				.getUIInfoAdapter(this.configuration.getShell()));

	    } catch (ExecutionException exc) {
		LogHelper.error(
			String.format("Unable to create the project '%s'!",
				this.description.getName()),
			exc);
		this.state = new Status(IStatus.ERROR, "ch.ethz.id.sws.swc.helper.plug.bundle", exc.getMessage(), exc);
	    }
	}

	protected IStatus getState() {
	    return this.state;
	}
    }
}
