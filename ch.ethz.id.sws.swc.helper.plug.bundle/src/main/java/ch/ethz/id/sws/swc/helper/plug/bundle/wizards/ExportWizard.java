/*
 * Exports an SWC build. The wizard saves the chosen target directory and port as preferences, then
 * runs DoExport in the wizard container with cancel off. DoExport creates a new subdirectory under
 * the target, walks the source folder into it with Copier, copies the export resources from the
 * bundle or from its directory on disk, rewrites the configuration with the port through
 * ConfigHelper and hands the finished directory to the chosen archive type. Any failure is logged
 * and shown in an error dialog, and the wizard stays open.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.wizards;

import ch.ethz.id.sws.swc.helper.plug.bundle.Activator;
import ch.ethz.id.sws.swc.helper.plug.bundle.Messages;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.ArchiveType;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.Archiver;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.ConfigHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.Copier;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.LogHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.PreferencesUtil;
import ch.ethz.id.sws.swc.helper.plug.bundle.wizards.page.ExportWizardPage;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;

import org.apache.commons.compress.archivers.ArchiveException;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard that is run when the user wishes to export his SWC build. The steps
 * it undertakes are:<br>
 * <ol>
 * <li>Create copies of all artifacts in the project.</li>
 * <li>Copy the additional export resources.</li>
 * <li>Transform the export configuration file.</li>
 * <li>Kickoff the archiving job over the resulting directory structure.</li>
 * </ol>
 */
public class ExportWizard extends Wizard implements INewWizard {
	/* Selected resource */
	private IStructuredSelection selection;

	/* The page */
	private ExportWizardPage page;

	/* Source folder */
	private IFolder source;

	/**
	 * Sets up the window title and progress monitor and stores the source folder.
	 */
	public ExportWizard(final IFolder sourceFolder) {
		setWindowTitle(Messages.ExportWizard_window_title);
		setNeedsProgressMonitor(true);
		source = sourceFolder;
	}

	/**
	 * Stores the current selection.
	 */
	@Override
	public void init(final IWorkbench workbench, final IStructuredSelection selection) {
		this.selection = selection;
	}

	/**
	 * Adds the selection page.
	 */
	@Override
	public void addPages() {
		page = new ExportWizardPage(selection);
		addPage(page);
	}

	/**
	 * This is the actual operation. It stores the wizard settings and runs the
	 * export.
	 */
	@Override
	public boolean performFinish() {
		try {
			/* Saving wizard settings for workflow convenience */
			PreferencesUtil.storeExportTargetDir(page.getTarget());
			PreferencesUtil.storeExportPort(page.getPort());

			// Target, port and archive type are read from the page here on the UI thread, before
			// the operation runs in a forked thread. The DoExport constructor already creates the
			// export subdirectory, so that folder exists even if the run fails later.
			final IRunnableWithProgress operation = new DoExport(source, page.getTarget(),
					page.getPort(), page.getArchive());
			/* Cancel is disabled */
			getContainer().run(true, false, operation);
			return true;
		} catch (InvocationTargetException | InterruptedException | IOException | StorageException
				exc) {
			// InvocationTargetException wraps the IOException or ArchiveException thrown inside
			// DoExport.run. IOException also comes straight from the constructor when the target
			// folder cannot be created. Returning false keeps the wizard open.
			LogHelper.error(exc);
			MessageDialog.openError(getShell(), Messages.ExportWizard_error_title,
					Messages.ExportWizard_error_msg);
			return false;
		}
	}

	/**
	 * Holds everything one export needs as plain paths and values, so run can work in the forked
	 * thread without touching the page.
	 */
	private static class DoExport implements IRunnableWithProgress {
		/* Prefix we need to replace in bundle locations */
		private final static String PREFIX = "reference:file:";

		/* Source directory */
		private Path source;
		/* Target directory */
		private Path target;
		/* Configured port */
		private String port;
		/* The archive type to be output */
		private ArchiveType archive;

		public DoExport(final IFolder source, final String target, final String port,
				final ArchiveType archive) throws IOException {
			// The raw location is the folder's path on disk, which lets java.nio walk it directly.
			this.source = FileSystems.getDefault().getPath(source.getRawLocation().toString());
			this.target = createTargetFolder(FileSystems.getDefault().getPath(target));
			/* Failed to create target folder of the export */
			if (this.target == null) {
				throw new IOException(
						String.format("Unable to create export directory in \"%s\"!", target));
			}
			this.port = port;
			this.archive = archive;
		}

		private Path createTargetFolder(final Path target) throws IOException {
			// Returns null unless target exists and is a directory, and the constructor turns that
			// null into an IOException. Otherwise the subdirectory is target joined with
			// Archiver.getArchiveName(). Files.createDirectory throws FileAlreadyExistsException
			// if a directory of that name is already there.
			if (!(Files.exists(target) && target.toFile().isDirectory())) {
				return null;
			}
			return Files.createDirectory(Paths.get(target.toString(),
					new StringBuilder("/").append(Archiver.getArchiveName()).toString()));
		}

		/**
		 * Copies the sources and resources, transforms the configuration and
		 * archives the result.
		 */
		@Override
		public void run(final IProgressMonitor monitor)
				throws InvocationTargetException, InterruptedException {
			// Four units of work, one for each step below. The order matters: the configuration is
			// transformed only after both copies have filled the target, and archiving comes last
			// so it packs the finished tree.
			monitor.beginTask(Messages.ExportWizard_monitor_title, 4);
			/* Attempting to do the stuff */
			try {
				/* Copying the sources */
				Files.walkFileTree(source, new Copier(source, target));
				monitor.worked(1);
				/* Copying the needed resources */
				copyResources();
				monitor.worked(1);
				/* Transforming the configuration file */
				new ConfigHelper(target).transform(port).save();
				monitor.worked(1);
				/* Kicking off archiving job */
				archive.archive(target);
				monitor.worked(1);
			} catch (final IOException | ArchiveException exc) {
				LogHelper.error("Error encountered while exporting the build!", exc);
				// Wrapping the failure in InvocationTargetException is how the container hands it
				// back to performFinish, which then shows the error dialog.
				throw new InvocationTargetException(exc);
			}
		}

		private boolean copyResources() {
			LogHelper.log("About to copy resources to:", target.toString());
			/*
			 * First we try it from the JAR (or exploded JAR still looking like a JAR) then
			 * from the FS
			 */
			final Enumeration<URL> resourceEntries = Activator.getDefault().getBundle()
					.findEntries("resources/export", "*", false);
			// findEntries looks only at direct children of resources/export (pattern "*", no
			// recursion). If the bundle exposes any, they are copied from it; otherwise the
			// bundle's directory on disk is read.
			if (resourceEntries != null && resourceEntries.hasMoreElements()) {
				return copyFromBundle(resourceEntries);
			} else
				return copyFromFS();
		}

		private boolean copyFromBundle(final Enumeration<URL> resources) {
			while (resources.hasMoreElements()) {
				final URL resource = resources.nextElement();
				// Each bundle entry is written flat into the target root under its own file name.
				Copier.copyFile(resource, target.resolve(extractName(resource)));
			}
			return false;
		}

		private String extractName(final URL resource) {
			final String[] splits = resource.getPath().split("/");
			// The last path segment is the file name, e.g. the path /resources/export/a.xml gives
			// a.xml.
			return splits[splits.length - 1];
		}

		private boolean copyFromFS() {
			final String out = Activator.getDefault().getBundle().getLocation();
			// Removing PREFIX turns the bundle location into a file-system path, and
			// resources/export is resolved beneath it.
			final Path resourcesDir = FileSystems.getDefault().getPath(out.replace(PREFIX, ""),
					"resources/export");
			final File[] resources = resourcesDir.toFile().listFiles();
			for (final File resource : resources == null ? new File[0] : resources) {
				final Path resourcePath = resource.toPath();
				// relativize keeps each name relative to resourcesDir, so resourcesDir/a.xml is
				// copied to target/a.xml. listFiles is not recursive, so only direct children are
				// taken.
				Copier.copyFile(resourcePath, target.resolve(resourcesDir.relativize(resourcePath)));
			}
			return true;
		}
	}
}
