package ch.ethz.id.sws.rls.workflow;

import java.io.File;
import java.io.IOException;

/**
 * Common helpers for the workflow steps.
 */
public abstract class AbstractStep {

    /**
     * Returns the path of the inFile.
     *
     * @param inFile
     *            the file, must not be null
     * @return canonical path or absolute if the canonical path could not be
     *         determined
     */
    protected String getPath(final File inFile) {
        try {
            return inFile.getCanonicalPath();
        } catch (IOException ioe) {
            return inFile.getAbsolutePath();
        }
    }
    
    /**
     * The checkout directory is named after the first space-separated word of the release name, so
     * "site 2" maps to "../relCheckout/site", resolved against the parent given to getCheckOut.
     */
    protected String getCheckOutDir(final String releaseName){
        final String[] parts = releaseName.split(" ");
        return String.format("%s/%s", "../relCheckout", parts[0]);
    }
    
    /**
     * The result may contain "..", so pass it through getPath when a normalised form is needed.
     */
    protected File getCheckOut(final File parent, final String releaseName){
         return new File(parent, getCheckOutDir(releaseName));
    }
    
}
