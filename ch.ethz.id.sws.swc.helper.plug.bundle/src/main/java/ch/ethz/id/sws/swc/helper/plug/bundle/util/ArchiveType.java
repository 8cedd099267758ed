/*
 * Ties each archive choice to its file extension and to the Archiver method that packs a folder;
 * NONE has an empty name and leaves the folder as it is.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.util;

import java.io.IOException;
import java.nio.file.Path;

import org.apache.commons.compress.archivers.ArchiveException;

public enum ArchiveType {
	NONE("", Archiver::archiveNone),
	ZIP("zip", Archiver::archiveZip),
	TGZ("tgz", Archiver::archiveTgz);
	
	private String name;
	
	private Archiver.ArchiveConsumer<Path> archiver;
	
	ArchiveType(String name, Archiver.ArchiveConsumer<Path> archiver) {
		this.name = name;
		this.archiver = archiver;
	}
	
	public String getName() {
		return name;
	}
	
	public void archive(Path path) throws IOException, ArchiveException {
		archiver.accept(path);
	}
	
}
