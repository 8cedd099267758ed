package ch.ethz.id.sws.rls.workflow;

import ch.ethz.id.sws.rls.util.LogHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * With this workflow step a copy of the project is done. Only the poms are
 * copied. This setup makes it possible to build the final version of the
 * project.
 */
public class CopyFinal extends AbstractStep implements IWorkflowStep {

    /**
     * Only files with exactly this name are copied. Every other file is left out of the copy.
     */
    private static final String POM_NAME = "pom.xml";
    
    @Override
    public int execute(final Configuration inConfiguration) throws WorkflowException {
        
        final File fromTree = inConfiguration.pomFile.getParentFile();
        // The copy is a sibling directory named "<project>-final", which DeleteFinal and MoveDir
        // use too.
        final File toTree = new File(fromTree.getAbsolutePath() + "-final");

        final boolean success = copyRecursive(fromTree, fromTree.toPath(), toTree.toPath());
        return success?0:1;
    }
    
    /**
     * Keeps each pom's path relative to inRoot under inTarget. The first copy error stops this
     * level and returns false.
     */
    private boolean copyRecursive(final File inDir, final Path inRoot, final Path inTarget) {

        // listFiles returns null for a directory that cannot be read, which throws here.
        for (File dirChild : inDir.listFiles()) {

            if (dirChild.isDirectory()) {
                // A copy failure in a subdirectory fails the step too.
                if (!copyRecursive(dirChild, inRoot, inTarget)) {
                    return false;
                }
                continue;
            }

            if (POM_NAME.equals(dirChild.getName())) {
                try {
                    final Path relative = inRoot.relativize(dirChild.toPath());
                    // Missing parent directories under the target are created first.
                    Files.createDirectories(inTarget.resolve(relative).getParent());
                    Files.copy(dirChild.toPath(), inTarget.resolve(relative), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException exc) {
                    LogHelper.error(exc);
                    return false;
                }
            }
        }

        return true;
    }
}
