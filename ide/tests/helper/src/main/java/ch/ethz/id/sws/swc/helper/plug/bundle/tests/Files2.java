/*
 * Test helpers that read a workspace resource from its file on disk and check it the way its
 * consumer would: as text, as XML queried with XPath, as a jar manifest or as Java source. Each
 * reader other than path first asserts that the resource exists, so a missing file fails with its
 * workspace path.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Message;
import org.w3c.dom.Document;

/**
 * Checks on the files the wizards write, as the tools that read them see them.
 */
final class Files2 {

	private Files2() {
	}

	static Path path(IResource resource) {
		// Reads go through the resource's location on disk, so they see the file's content as
		// written.
		return resource.getLocation().toFile().toPath();
	}

	static String read(IResource resource) throws Exception {
		assertTrue(resource.exists(), resource.getFullPath() + " is missing");
		return Files.readString(path(resource), StandardCharsets.UTF_8);
	}

	/** Parses the XML file; gives the value of the XPath (elements named without prefix). */
	static String xpath(IResource resource, String xpath) throws Exception {
		// Gives the string value of the result, so a path that matches nothing gives an empty
		// string.
		return XPathFactory.newInstance().newXPath().evaluate(xpath, xml(resource));
	}

	static Document xml(IResource resource) throws Exception {
		assertTrue(resource.exists(), resource.getFullPath() + " is missing");
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(path(resource).toFile());
	}

	static Attributes manifest(IResource resource) throws Exception {
		assertTrue(resource.exists(), resource.getFullPath() + " is missing");
		try (InputStream input = Files.newInputStream(path(resource))) {
			return new Manifest(input).getMainAttributes();
		}
	}

	/** Parses the Java file as Java 17 and fails on a syntax problem; gives its source. */
	static String java(IResource resource) throws Exception {
		String source = read(resource);
		// With the Java 17 compliance options set below, the latest AST level parses the source as
		// Java 17 syntax.
		ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
		Map<String, String> options = JavaCore.getOptions();
		JavaCore.setComplianceOptions(JavaCore.VERSION_17, options);
		parser.setCompilerOptions(options);
		parser.setKind(ASTParser.K_COMPILATION_UNIT);
		parser.setSource(source.toCharArray());
		CompilationUnit unit = (CompilationUnit) parser.createAST(null);
		String errors = Arrays.stream(unit.getMessages()).map(Message::getMessage).collect(Collectors.joining("; "));
		// The messages joined by "; " are empty when the parser reported none; otherwise the
		// failure shows all of them.
		assertEquals("", errors, resource.getFullPath() + " does not parse");
		return source;
	}
}
