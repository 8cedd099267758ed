/*
 * Tests ArchiveType.ZIP.archive on a temporary export folder that holds an empty folder and one
 * file. The folder must be gone afterwards, and a zip named after it must sit beside it. Entries
 * are relative to the folder, so config.ini is stored as configuration/config.ini.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The archive of an export (H8): named after the exported folder, which it replaces, with its empty folders. */
class ArchiverTest {

	@Test
	void zipTakesTheFolderNameAndKeepsEmptyFolders(@TempDir Path dir) throws Exception {
		Path export = dir.resolve("swc-export_20000101000000");
		Files.createDirectories(export.resolve("workspace"));
		Files.createDirectories(export.resolve("configuration"));
		Files.writeString(export.resolve("configuration/config.ini"), "eclipse.ignoreApp=true\n");

		ArchiveType.ZIP.archive(export);

		assertFalse(Files.exists(export));
		try (ZipFile zip = new ZipFile(dir.resolve("swc-export_20000101000000.zip").toFile())) {
			// The empty workspace folder must survive as its own directory entry, since it has no
			// file that could carry its path.
			assertTrue(zip.getEntry("workspace/").isDirectory());
			assertFalse(zip.getEntry("configuration/config.ini").isDirectory());
		}
	}
}
