/*
 * Static helpers that find a JDT type for a class name and let the user pick a type in a dialog.
 * Both return null rather than throwing when nothing is found or the dialog is cancelled.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.util;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Helper for working with Java types.
 */
public final class JavaCodeHelper {

    private JavaCodeHelper() {
    }

    /**
     * Resolve the given className to a type.
     * 
     * @param jproject
     *            the java project
     * @param pkg
     *            package fragment to search for the class
     * @param classToTestName
     *            the class to resolve
     * @return the type associated to the class name in the given package or {@code null}
     *         iff unable to resolve it.
     * @throws JavaModelException
     *             unable to resolve the class
     */
    public static IType resolveClassNameToType(IJavaProject jproject,
	    IPackageFragment pkg, String classToTestName)
		    throws JavaModelException {

	// A project that does not exist yields null before any lookup.
	if (!jproject.exists()) {
	    return null;
	}

	// Lookup order: the name as a fully qualified name, then inside the given package, then in
	// java.lang. Example: "String" finds nothing as a qualified name, is tried in the given
	// package, and finally resolves to java.lang.String. The default package is skipped in the
	// second step.
	IType type = jproject.findType(classToTestName);
	if (type == null) {
	    if (pkg != null && !pkg.isDefaultPackage()) {
		type = jproject.findType(pkg.getElementName(), classToTestName);
	    }
	}
	if (type == null) {
	    type = jproject.findType("java.lang", classToTestName); //$NON-NLS-1$
	}
	return type;
    }

    /**
     * Let the user choose a class.
     * 
     * @param pkgRoot
     *            the package fragment root
     * @param shell
     *            the shell
     * @param container
     *            the wizard
     * @param className
     *            the className (can be null)
     * @param dlgTitle
     *            the title of the dialog
     * @param dlgMessage
     *            the dialog message
     * @return the selected type or {@code null}
     */
    public static IType classChooser(IPackageFragmentRoot pkgRoot, Shell shell,
	    IWizardContainer container, String className, String dlgTitle,
	    String dlgMessage) {
	if (pkgRoot == null) {
	    return null;
	}
	// The search scope covers the whole Java project that owns the root, not only the root itself.
	final IJavaElement[] elements = new IJavaElement[] {
		pkgRoot.getJavaProject() };
	final IJavaSearchScope scope = SearchEngine
		.createJavaSearchScope(elements);

	final SelectionDialog dialog;
	try {
	    // The false argument makes the dialog single-select, and the initial filter is the given
	    // class name or empty.
	    dialog = JavaUI.createTypeDialog(shell, container, scope,
		    IJavaElementSearchConstants.CONSIDER_CLASSES_AND_ENUMS,
		    false, className == null ? "" : className); //$NON-NLS-1$
	    dialog.setTitle(dlgTitle);
	    dialog.setMessage(dlgMessage);
	    // A cancelled dialog or an empty result falls through to null; otherwise only the first
	    // selected element is used.
	    if (dialog.open() == Window.OK) {
		final Object[] result = dialog.getResult();
		if (result != null) {
		    if (result.length > 0) {
			return (IType) result[0];
		    }
		}
	    }
	} catch (JavaModelException exc) {
	    // A failure while building the dialog is logged and reported as null, the same as
	    // cancellation.
	    LogHelper.error("Unable to select the class!", exc); //$NON-NLS-1$
	}
	return null;
    }
}
