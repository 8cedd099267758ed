package ch.ethz.id.sws.swc.helper.plug.bundle.util;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Removes what a cancelled wizard has created.
 */
public final class DeleteHelper {

	private DeleteHelper() {
	}

	/**
	 * Deletes the directory at the location with all its content; a null or missing location is
	 * left alone.
	 */
	public static void delete(final URI location) throws IOException {
		if (location == null || !new File(location).exists()) {
			return;
		}
		try (Stream<Path> paths = Files.walk(Path.of(location))) {
			for (final Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
				Files.delete(path);
			}
		}
	}

	/**
	 * Removes the project of that name from the workspace, without touching its content on disk.
	 */
	public static void removeFromWorkspace(final String projectName) throws CoreException {
		final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		if (project.exists()) {
			project.delete(false, true, null);
		}
	}
}
