package ch.ethz.id.sws.rls.workflow;

import ch.ethz.id.sws.rls.util.DirectoryHelper;
import ch.ethz.id.sws.rls.util.LogHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class MoveDir extends AbstractStep implements IWorkflowStep {

    @Override
    public int execute(final Configuration inConfiguration) throws WorkflowException {

        final File projectDir = inConfiguration.pomFile.getParentFile();
        final File from = new File(projectDir + "-final");
        try {
            // Replaces the project directory with the "-final" copy. A directory is only replaced
            // when empty, so the project directory's content is removed first.
            new DirectoryHelper(projectDir).deleteCheckOut();
            Files.move(from.toPath(), projectDir.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return 0;
        } catch (IOException exc) {
            LogHelper.error(exc);
        }
        return 1;
    }

}
