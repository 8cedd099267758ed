package ch.ethz.id.sws.swc.helper.plug.bundle.util;

import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.AbstractWorkflowStep;

import java.io.IOException;
import java.net.URL;

/**
 * Reads the templates of the view generators from resources/createView.
 */
public abstract class TemplateHelper {

	private static final String FOLDER = "resources/createView"; //$NON-NLS-1$

	/**
	 * @return the content of the template
	 * @throws IOException if the template is missing or unreadable
	 */
	public static String readTemplateChecked(final String name) throws IOException {
		final URL resource = AbstractWorkflowStep.getResource(name, FOLDER);
		if (resource == null) {
			throw new IOException(String.format("Template '%s/%s' not found!", FOLDER, name)); //$NON-NLS-1$
		}
		return PersistCreationHelper.retrieveTemplate(resource);
	}
}
