/*
 * Collects text in memory and writes it to the end of a file in one step. Callers chain append
 * calls, call createChecked when the file may be absent, then call save. save writes nothing if
 * the file still does not exist, and createChecked only logs when creation fails. Text is written
 * as given, with no separators added between appended pieces.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.core.resources.IFile;

/**
 * Helper to append content to a file.
 */
public class FileAppender {

	private final StringBuilder toAppend;
	private final File file;

	/**
	 * Constructor.
	 * 
	 * @param file
	 *            file of interest
	 */
	public FileAppender(File file) {
		this.file = file;
		this.toAppend = new StringBuilder(1000);
	}

	/**
	 * Constructor.
	 * 
	 * @param file
	 *            file (file of interest)
	 */
	public FileAppender(IFile file) {
		// The workspace file is resolved to its raw file system location, so writes go straight to
		// disk and the workspace is not refreshed by this class.
		this(file.getRawLocation().toFile());
	}

	/**
	 * Add the given line to this appender.
	 * 
	 * @param line
	 *            the {@link String} to add
	 * @return this appender
	 */
	public FileAppender append(String line) {
		this.toAppend.append(line);
		return this;
	}

	/**
	 * Create the file if it does not exist.
	 * 
	 * @return this appender
	 */
	public FileAppender createChecked() {
		if (!this.file.exists()) {
			try {
				this.file.createNewFile();
			} catch (IOException exc) {
				LogHelper.error(
						"Unable to create the file whose content has to be modified!",
						exc);
			}
		}
		return this;
	}

	/**
	 * Append the line to the file.
	 * 
	 * @throws IOException
	 *             unable to update the file
	 */
	public void save() throws IOException {
		if (this.file.exists()) {
			try (final BufferedWriter buffer = new BufferedWriter(
					new FileWriter(this.file, true))) {
				buffer.write(this.toAppend.toString());
				buffer.flush();
			}
		}
	}
}
