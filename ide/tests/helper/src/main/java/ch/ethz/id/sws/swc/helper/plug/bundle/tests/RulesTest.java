/*
 * Creates two empty domain classes and a Loan class holding one field of each in the test
 * project's model package, then runs FieldExtractor on Loan and checks that each reported field
 * keeps its own declared type, in declaration order.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.FieldExtractor;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.FieldExtractor.FieldValues;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;
import org.junit.jupiter.api.Test;

/**
 * The rules the view generators rest on, on model classes of the persistence bundle the jobs made.
 */
public class RulesTest {

	@Test
	public void fieldsOfDomainTypesKeepEachTheirOwnType() throws Exception {
		IProject data = ResourcesPlugin.getWorkspace().getRoot().getProject("ch.test.swc.data");
		IJavaProject project = JavaCore.create(data);
		// The project and its model source folder must already exist in the workspace, or this
		// lookup fails.
		IPackageFragment model = project.findPackageFragment(data.getFolder("src/ch/test/swc/data/model").getFullPath());
		// The force flag overwrites a unit left by an earlier run, so each run starts from the
		// same sources.
		model.createCompilationUnit("Author.java", "package ch.test.swc.data.model;\npublic class Author {}\n", true, null);
		model.createCompilationUnit("Shelf.java", "package ch.test.swc.data.model;\npublic class Shelf {}\n", true, null);
		model.createCompilationUnit("Loan.java", "package ch.test.swc.data.model;\npublic class Loan {\n"
				+ "	private Author author;\n	private Shelf shelf;\n"
				+ "	public Author getAuthor() { return author; }\n	public Shelf getShelf() { return shelf; }\n}\n", true, null);

		List<FieldValues> fields = new FieldExtractor(model.getCompilationUnit("Loan.java").getType("Loan")).extract();
		assertEquals(List.of("Author", "Shelf"), fields.stream().map(FieldValues::getFieldType).collect(Collectors.toList()));
		// The expected names put "sel" before each type name, for example Author gives selAuthor.
		assertEquals(List.of("selAuthor", "selShelf"), fields.stream().map(FieldValues::getField).collect(Collectors.toList()));
	}
}
