/*
 * Packs a folder's contents into a zip or gzip-compressed tar file placed beside that folder, then
 * deletes the folder. archive opens the output and walks the folder through addFileTo. It takes
 * its stream and entry types from factories, so both formats share one walk. Entry names are
 * relative to the folder and use slash separators, and shell scripts in tar archives get
 * executable permissions.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BiFunction;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveOutputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.compress.utils.IOUtils;

public class Archiver {
	
	private static final String FORMAT = "yyyyMMddHHmmss";
	
	private static final String BASH_EXT = ".sh";
	
	private static final int EXEC_FILE_PERMISSIONS = 0100755;
	//S_IFREG: regular file 
	//755	=> -rwx r-x r-x 


	public static void archiveZip(Path root) throws IOException, ArchiveException {
		File parent = root.toFile();
		archive(root, parent, getArchiveName(root, "zip"), Archiver::createZipStream, Archiver::createZipEntry);
	}
	
	public static void archiveTgz(Path root) throws IOException, ArchiveException {
		File parent = root.toFile();
		archive(root, parent, getArchiveName(root, "tgz"), Archiver::createTgzStream, Archiver::createTgzEntry);
	}
	
	public static void archiveNone(Path root) throws IOException {
	}
	
	
	private static void archive(
			Path root, 
			File parent, 
			String archiveName,
			ArchiverFactory<OutputStream, ArchiveOutputStream> streamFactory,  
			BiFunction<File, String, ArchiveEntry> entryFactory
	) throws IOException, FileNotFoundException, ArchiveException {
		// The archive goes into root's parent, named after root plus the extension; a folder named
		// export packed as zip yields export.zip beside it.
		try (OutputStream fos = new BufferedOutputStream(
				new FileOutputStream(new File(parent.getParentFile(), archiveName)))) {
	    	ArchiveOutputStream archive = streamFactory.apply(fos);
			// The root folder gets no entry of its own, because each child starts with an empty
			// base, so root/a/b.txt is stored as a/b.txt. A null listing writes an empty archive.
			File[] files = parent.listFiles();
	        
			if (files != null) {
				for (File file : files) {
					addFileTo(archive, file, "", entryFactory);
				}
			}
			archive.close();
		}
		// Reached only after every entry was written; an exception above leaves the folder in
		// place.
		deleteDir(root);
	}


	private static void addFileTo(ArchiveOutputStream archive, File file, String base, BiFunction<File, String, ArchiveEntry> factory) throws IOException {
		// For nested items base ends with a slash, which builds names like a/b/c.txt whatever the
		// platform separator is.
		String entryName = base + file.getName();
		if (file.isFile()) {
			archive.putArchiveEntry(factory.apply(file, entryName));

			try (BufferedInputStream bi = new BufferedInputStream(new FileInputStream(file))) {
				IOUtils.copy(bi, archive);
			}
			archive.closeArchiveEntry();
		} else if (file.isDirectory()) {
			// no need to put archive entry..
			File[] children = file.listFiles();
			if (children != null) {
				// Non-empty folders need no entry, since their files' paths recreate them, but an
				// empty one would vanish without one. Items that are neither files nor folders are
				// skipped, as are folders that cannot be listed.
				if (children.length == 0) { // put empty folders in too..
					archive.putArchiveEntry(factory.apply(file, entryName));
					archive.closeArchiveEntry();
				}
				for (File child : children) {
					addFileTo(archive, child, entryName + "/", factory);
				}
			}
		}
	}
	
	private static ArchiveEntry createZipEntry(File file, String entryName) {
		// Takes the file's time; a folder's name gets its trailing slash.
		return new ZipArchiveEntry(file, entryName);
	}
	
	private static ArchiveEntry createTgzEntry(File file, String entryName) {
		TarArchiveEntry out = new TarArchiveEntry(file, entryName);
		// Only regular files ending in .sh get the executable mode, so scripts can run straight
		// after extraction.
		if (file.isFile() && file.getName().endsWith(BASH_EXT)) {
			out.setMode(EXEC_FILE_PERMISSIONS);
		}
		return out;
	}

	private static ArchiveOutputStream createZipStream(OutputStream os) throws IOException, ArchiveException {
		return new ArchiveStreamFactory().createArchiveOutputStream("zip", os);
	}
	
	private static ArchiveOutputStream createTgzStream(OutputStream os) throws IOException, ArchiveException {
		TarArchiveOutputStream out = new TarArchiveOutputStream(new GzipCompressorOutputStream(os));
		// STAR number mode lets sizes and ids go past the classic tar field limits. POSIX
		// long-file mode stores names over 100 characters in PAX headers instead of failing.
		out.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_STAR);
		out.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
		return out;
	}
	
	public static String getArchiveName() {
		// HH is the 0-23 hour, so a name looks like swc-export_20240101153000.
		return "swc-export_" + new SimpleDateFormat(FORMAT).format(new Date());
	}

	private static String getArchiveName(Path root, String extension) {
		return root.getFileName() + "." + extension;
	}
	
	private static void deleteDir(Path root) throws IOException {
		// Each file is deleted when visited and each folder after its contents, so every folder is
		// empty when it is removed; any failure stops the walk with an IOException.
		Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				Files.delete(file);
				return FileVisitResult.CONTINUE;
			}
			
			@Override
			public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
				Files.delete(dir);
				return FileVisitResult.CONTINUE;
			}
		});
	}
	
	/**
	 * Lets method references that throw IOException or ArchiveException be stored, which the
	 * java.util.function types do not allow.
	 */
	@FunctionalInterface
	public interface ArchiveConsumer<T> {
		public void accept(T param) throws IOException, ArchiveException;
	}
	
	@FunctionalInterface
	public interface ArchiverFactory<T, U> {
		public U apply(T param) throws IOException, ArchiveException;
	}
	
}
