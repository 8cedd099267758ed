/*
 * Workflow step that adds CI build files at the project root. A Dockerfile and a Jenkinsfile are
 * produced by filling format placeholders in their templates, and a gradle folder receives a
 * copied OSGi framework jar. The jar file name formatted into the Dockerfile is the same one used
 * for the copy, so the two must stay in sync.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps;

import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.IWorkflowStep;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.SwcConfiguration;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class JenkinsFileStep extends AbstractWorkflowStep implements IWorkflowStep {

    private static final String JENKINSFILE_NAME = "Jenkinsfile";
    private static final String DOCKERFILE_NAME = "Dockerfile";
    private static final String GRADLE_NAME = "gradle";
    private final IProject project;
    private final SwcConfiguration configuration;

    public JenkinsFileStep(final IProject project, final SwcConfiguration configuration) {
        this.project = project;
        this.configuration = configuration;
    }

    @Override
    public boolean execute(final IProgressMonitor monitor) throws CoreException, IOException, InterruptedException {
        // Each of the three files takes one unit of progress, plus one for the gradle folder when
        // it has to be created. The Jenkinsfile template receives the project id and then the
        // project name as its two values.
        final SubMonitor sub = convert(monitor, "Create Jenkinsfile.");

        // { Dockerfile
        addFile(getResource(DOCKERFILE_NAME),
                project.getFile(DOCKERFILE_NAME),
                sub.split(1),
                content -> String.format(content, "org.eclipse.osgi_3.16.300.v20210525-1715.jar"));
        // }
        // { Jenkinsfile
        addFile(getResource(JENKINSFILE_NAME),
                project.getFile(JENKINSFILE_NAME),
                sub.split(1),
                content -> String.format(content, configuration.getProjectId(), project.getName()));
        // }

        // { gradle
        final IFolder gradleFolder = createFolderChkd(sub, project, GRADLE_NAME);
        // The jar is copied unchanged under the same name that the Dockerfile refers to.
        copyFile(getResource("org.eclipse.osgi_3.16.300.v20210525-1715.jar"),
                 gradleFolder,
                 "org.eclipse.osgi_3.16.300.v20210525-1715.jar",
                 sub.split(1));
        // }

        return true;
    }

    /**
     * Reads the whole template, lets replacer transform it and writes the result as UTF-8 into a
     * new file; the template stream is closed even when creation fails.
     */
    private void addFile(final URL url, final IFile file, final SubMonitor monitor, final Function<String, String> replacer)
            throws CoreException, IOException {
        try (final InputStream input = url.openStream()) {
            // The replacers apply String.format, so any literal percent sign in a template must be
            // written as %% or formatting fails.
            final String content = replacer.apply(read(input));
            file.create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)),
                        false,
                        monitor);
        }
    }

    private String read(final InputStream input) throws IOException {
        try (final BufferedReader buffer = new BufferedReader(new InputStreamReader(input))) {
            // Joins lines with a newline, so CRLF endings become LF and a final line break is
            // dropped.
            return buffer.lines().collect(Collectors.joining("\n"));
        }
    }

}
