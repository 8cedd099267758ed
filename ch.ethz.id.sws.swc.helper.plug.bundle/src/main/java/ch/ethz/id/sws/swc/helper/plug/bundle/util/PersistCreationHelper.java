/*
 * Loads a text resource line by line into a string, and uses this to fetch the bundled license
 * text.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.util;

import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.AbstractWorkflowStep;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Retrieve the contents of a template from the resource folder.
 */
@SuppressWarnings("nls")
public final class PersistCreationHelper {

    private static final String NL;

    static {
	// Platform line separator, used to rejoin lines so that template line endings become those of
	// the running system.
	NL = System.getProperty("line.separator");
    }

    private PersistCreationHelper() {
    }

    /**
     * Retrieve the template from the template location.
     * 
     * @param template
     *            the location of the template
     * @return the content of the template
     * @throws IOException
     *             unable to retrieve the content
     */
    public static String retrieveTemplate(URL template) throws IOException {
	final StringBuilder out = new StringBuilder(1000);
	try (final BufferedReader buffer = new BufferedReader(
		new InputStreamReader(template.openStream()))) {
	    // The loop body is empty: the update clause appends each line plus NL. The result
	    // therefore ends with a separator after the last line, and an empty resource gives the
	    // empty string.
	    for (String line = null; (line = buffer
		    .readLine()) != null; out.append(line).append(NL)) {
		// do nothing
	    }
	}
	return out.toString();
    }

    /**
     * Retrieve the template for the license.
     * 
     * @return the content of the license template
     */
    public static String retrieveLicense() {
	try {
	    // trim removes the trailing separator added by retrieveTemplate and any surrounding blank
	    // lines.
	    return retrieveTemplate(AbstractWorkflowStep.getResource("license.txt", "resources")).trim();
	} catch (IOException exc) {
	    LogHelper.error("Unable to load '/resources/license.txt'?", exc);
	}
	// On failure the error is logged and the empty string is returned, so callers always get a
	// non-null text.
	return "";
    }

}
