/*
 * Deletes, copies and creates a directory tree rooted at the given folder, and offers static
 * helpers that remove leftover pom files from a project directory. Deletion works depth first:
 * delRecursive empties a folder through delContent, which calls back into delRecursive for each
 * subfolder, and then removes the folder itself. Anything that cannot be removed is scheduled with
 * deleteOnExit. Copying walks the tree the same way, skipping the names in TO_IGNORE at every
 * level, and streams each regular file in 1 KB chunks.
 */
package ch.ethz.id.sws.rls.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;

public class DirectoryHelper {
	
	/**
	 * Matched against the bare entry name at every depth of copyFolder, so a ".settings" inside
	 * any subfolder is skipped too.
	 */
	private static final Collection<String> TO_IGNORE = 
			Arrays.asList(new String[] {
					".git",
					".gitignore",
					".settings"
			});
	
	private final File root;
	
	public DirectoryHelper(final File root) {
		this.root = root;
	}

	public boolean isDeleteable() {
		if (!root.isDirectory() || !root.exists()) {
			return false;
		}
		return true;
	}

	public boolean delete() {
		// The parent is read before the tree is gone; after the root is removed, the parent is
		// removed as well when it is empty, and its result does not affect the returned value.
		File parent=root.getParentFile();
		boolean deleted = delRecursive(root);
		if (deleted) {
			parent.delete();
		} else {
			return false;
		}
		return true;
	}

	public boolean deleteCheckOut() {
		return delRecursive(root);
	}

	/**
	 * Recursivly deletes the given folder (including all sub-folder). If any
	 * element is unable to delete, then it will flag it for deletion on JVM
	 * exit.
	 * 
	 * @param dirToDelete
	 *            folder to delete.
	 * @return <code>true</code> if all elements have successful been deleted.
	 */
	private boolean delRecursive(final File dirToDelete) {
		// The result of delContent is not needed here: if any child remains, the folder's own
		// delete fails and the method returns false.
		delContent(dirToDelete);
		boolean deleted = dirToDelete.delete();
		if (!deleted) {
			dirToDelete.deleteOnExit();
		}
		return deleted;
	}

	private boolean delContent(final File inDir) {
		boolean isDeleted = true;
		for (File dirChild : inDir.listFiles()) {
			if (dirChild.isDirectory()) {
				// The &= keeps false once any child fails, but the loop still goes on deleting the
				// remaining children.
				isDeleted &= delRecursive(dirChild);
			} else if (!dirChild.delete()) {
				dirChild.deleteOnExit();
				isDeleted = false;
			}
		}
		return isDeleted;
	}
	
	// **********************************************************************
	//
	// Copy method(s)
	//
	// **********************************************************************
	public void copy(final File target) throws IOException {
		copyFolder(this.root, target);
	}

	// **********************************************************************
	//
	// Internal method(s)
	//
	// **********************************************************************
	private void copyFolder(final File from, final File to) throws IOException {
		if (from.isDirectory()) {
			if (!to.exists()) {
				// mkdir creates only the last path element, so the target's parent must already
				// exist; an existing target is reused and its files are overwritten.
				to.mkdir();
			}
			for (String file : from.list()) {
				if (!TO_IGNORE.contains(file)) {
					copyFolder(new File(from, file), new File(to, file));
				}
			}
		} else {
			copyFile(from, to);
		}
	}

	private void copyFile(final File from, final File to) throws IOException {
		try (InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to)) {
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, which ends the loop.
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
		}
	}
	
	public DirectoryHelper create() {
		if (root.exists() == false) {
			// mkdirs also creates missing parents; returning this allows chaining a call such as
			// copy onto create.
			root.mkdirs();
		}
		return this;
	}
	
	public static boolean deleteTempPoms(final File parentDir) {
		LogHelper.log("Looking for temporary pom files.");
		String[] tempFiles = parentDir.list(new FilenameFilter() {
			@Override
			public boolean accept(final File dir, final String name) {
				// Prefix match, so any name beginning with "._pom.xml" counts as a temporary pom.
				return name.startsWith("._pom.xml");
			}
		});
		// File.list returns null when parentDir is not a directory or cannot be read; this is
		// treated as nothing to delete.
		if (tempFiles==null || tempFiles.length==0) {
			return true;
		}
		for (String fileName:tempFiles) {
			// Failures are only logged by deleteChecked; the method returns true either way.
			deleteChecked(new File(parentDir, fileName));
		}
		return true;
	}
	
	/**
	 * Only the project directory and its direct subdirectories are searched; deeper modules keep
	 * their backup poms.
	 */
	public static boolean deleteBackupPoms(final File parentDir) {
        // delete pom from project directory
        deleteChecked(new File(parentDir, "pom.xml.releaseBackup"));
        // look into sub-directory
        for (File file:parentDir.listFiles()) {
            if (file.isDirectory()) {
                deleteChecked(new File(file, "pom.xml.releaseBackup"));
            }
        }
		return true;
	}
	
	private static boolean deleteChecked(final File toDelete) {
		// A missing file counts as success; a file that exists but cannot be deleted is scheduled
		// for JVM exit, logged and reported as false.
		if (toDelete.exists() && !toDelete.delete()) {
			toDelete.deleteOnExit();
			LogHelper.log(String.format("Unable to delete temporary pom file '%s'!", toDelete.getName()));
			return false;
		}
		return true;
	}
}
