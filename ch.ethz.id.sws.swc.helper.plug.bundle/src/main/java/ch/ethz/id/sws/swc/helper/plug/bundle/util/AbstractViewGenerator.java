/*
 * Base for generators that write a view class into a compilation unit through build, plus a shared
 * step that reformats the finished unit and saves it.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.util;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.ToolFactory;
import org.eclipse.jdt.core.formatter.CodeFormatter;
import org.eclipse.text.edits.TextEdit;

public abstract class AbstractViewGenerator {
	
	protected static final String NL = System.getProperty("line.separator");
	
	/**
	 * Writes the view's code into its compilation unit.
	 */
	public abstract AbstractViewGenerator build(SubMonitor monitor) throws OperationCanceledException, IOException, CoreException;
	
	
	protected void formatSourceCode(ICompilationUnit viewClass, SubMonitor monitor) throws JavaModelException {
		final CodeFormatter formatter = ToolFactory.createCodeFormatter(null);

		final ISourceRange range = viewClass.getSourceRange();

		// Formats the unit's whole source range at indentation level 0; this only computes the
		// edit and does not apply it.
		final TextEdit formatEdit = formatter.format(CodeFormatter.K_COMPILATION_UNIT, viewClass.getSource(),
				range.getOffset(), range.getLength(), 0, null);

		// A null or childless edit means nothing changes, so the unit is neither touched nor
		// saved; otherwise the step takes two ticks of the monitor.
		if (formatEdit != null && formatEdit.hasChildren()) {
			viewClass.applyTextEdit(formatEdit, monitor.split(1));
			viewClass.save(monitor.split(1), true);
		}
	}
	
}
