/*
 * Copies a folder tree onto a destination when used as the visitor of Files.walkFileTree starting
 * at source. Each path is mapped by its position relative to source, so source/x/y.txt goes to
 * destination/x/y.txt. Folders are made before their contents, and failures are logged rather than
 * thrown, so the walk goes on.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystemLoopException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

public final class Copier extends SimpleFileVisitor<Path> {
	
	// Source
	private Path source;
	// Destination
	private Path destination;


	public Copier(Path source, Path destination) {
		this.source = source;
		this.destination = destination;
	}

	@Override
	public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs)
			throws IOException {
		// Create the target directory before visiting all the
		// entries within.
		try {
			// Copying a folder creates it empty. An existing empty folder is replaced, while a
			// non-empty one throws and its contents are then merged into it.
			Files.copy(
					dir, 
					destination.resolve(source.relativize(dir)), 
					StandardCopyOption.REPLACE_EXISTING, 
					StandardCopyOption.COPY_ATTRIBUTES
			);
		}
		catch (FileAlreadyExistsException | DirectoryNotEmptyException e) {
			// the folder exists (a folder with files cannot be replaced): we can continue
		}
		catch (IOException exc) {
			LogHelper.error("Unable to copy files from " + dir.toString(), exc);
			// Any other failure skips the folder's contents, since its files would have nowhere to
			// go.
			return FileVisitResult.SKIP_SUBTREE;
		}
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
			throws IOException {
		copyFile(file, destination.resolve(source.relativize(file)));
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult visitFileFailed(Path file, IOException exc)
			throws IOException {
		// A loop is only reported when the walk follows symbolic links.
		if (exc instanceof FileSystemLoopException) {
			LogHelper.error("cycle detected: " + file, exc);
		} 
		else {
			LogHelper.error(String.format("Unable to copy: %s: %s%n", file, exc), exc);
		}
		return FileVisitResult.CONTINUE;
	}


	/**
	 * Unlike folders, files keep no attributes such as times; a missing parent folder or any other
	 * error is logged and the call returns normally.
	 */
	public static void copyFile(Path file, Path target) {
		try {
			Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException exc) {
			LogHelper.error("Unable to copy file " + file.toString(), exc);
		}
	}

	/**
	 * Streams any URL, such as a bundle resource, to target; the stream is closed even when the
	 * copy fails.
	 */
	public static void copyFile(URL resource, Path target) {
		try (InputStream in = resource.openStream()) {
			Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException exc) {
			LogHelper.error("Unable to copy file " + resource.toString(), exc);
		}
	}

}
