/*
 * Adds each selected part class to an application model fragment, as a part in the part stack of
 * the SWC core ("ch.ethz.id.sws.swc.core.partstack.hook"), where the core shows the parts of the
 * use cases. The part's id is the class name; its contribution URI names the class in the bundle
 * of its project.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.XMLHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.IWorkflowStep;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.jar.Manifest;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMIAddPartStep extends AbstractWorkflowStep implements IWorkflowStep {

	/**
	 * A fragment counts as the target only when its parentElementId attribute equals this id. A
	 * fragment created by execute gets the same value, so a second run finds it again.
	 */
	private static final String PART_STACK = "ch.ethz.id.sws.swc.core.partstack.hook"; //$NON-NLS-1$
	/**
	 * Declared on the root so that the basic: prefix used in the xsi:type of each new part
	 * resolves when the document is serialized.
	 */
	private static final String NS_BASIC = "http://www.eclipse.org/ui/2010/UIModel/application/ui/basic"; //$NON-NLS-1$
	private static final String NS_XSI = "http://www.w3.org/2001/XMLSchema-instance"; //$NON-NLS-1$

	/**
	 * Read once by execute and rewritten in place with the added parts.
	 */
	private final IFile xmi;
	private final ISelection selection;

	public XMIAddPartStep(final IFile xmi, final ISelection selection) {
		this.xmi = xmi;
		this.selection = selection;
	}

	@Override
	public boolean execute(final IProgressMonitor progMonitor) throws CoreException, IOException, InterruptedException {
		final SubMonitor monitor = convert(progMonitor, "Add part to fragment."); //$NON-NLS-1$
		final List<IType> parts = getPartClasses();
		// An empty list leaves the fragment file unchanged.
		if (parts.isEmpty()) {
			return false;
		}
		try {
			final Document doc = XMLHelper.createDocument(xmi.getContents());
			final Element root = doc.getDocumentElement();
			root.setAttribute("xmlns:basic", NS_BASIC); //$NON-NLS-1$
			root.setAttribute("xmlns:xsi", NS_XSI); //$NON-NLS-1$
			Element fragment = null;
			// getElementsByTagName searches every descendant in document order. The loop condition
			// stops at the first fragment whose parentElementId matches, so later matching
			// fragments are never used.
			final NodeList fragments = root.getElementsByTagName("fragments"); //$NON-NLS-1$
			for (int i = 0; i < fragments.getLength() && fragment == null; i++) {
				if (PART_STACK.equals(((Element) fragments.item(i)).getAttribute("parentElementId"))) { //$NON-NLS-1$
					fragment = (Element) fragments.item(i);
				}
			}
			// The new fragment is a StringModelFragment with featurename children, so its elements
			// are contributed as children of the part stack named in parentElementId.
			if (fragment == null) {
				fragment = doc.createElement("fragments"); //$NON-NLS-1$
				fragment.setAttribute("xsi:type", "fragment:StringModelFragment"); //$NON-NLS-1$ //$NON-NLS-2$
				fragment.setAttribute("xmi:id", createId()); //$NON-NLS-1$
				fragment.setAttribute("featurename", "children"); //$NON-NLS-1$ //$NON-NLS-2$
				fragment.setAttribute("parentElementId", PART_STACK); //$NON-NLS-1$
				root.appendChild(fragment);
			}
			// Each type gets a new part element with a fresh xmi:id. Existing parts are not
			// compared, so running the step again on the same class appends another entry.
			for (final IType part : parts) {
				final Element element = doc.createElement("elements"); //$NON-NLS-1$
				element.setAttribute("xsi:type", "basic:Part"); //$NON-NLS-1$ //$NON-NLS-2$
				element.setAttribute("xmi:id", createId()); //$NON-NLS-1$
				element.setAttribute("elementId", part.getFullyQualifiedName()); //$NON-NLS-1$
				element.setAttribute("contributionURI", String.format("bundleclass://%s/%s", //$NON-NLS-1$ //$NON-NLS-2$
						getBundleName(part.getJavaProject().getProject()), part.getFullyQualifiedName()));
				element.setAttribute("label", part.getElementName()); //$NON-NLS-1$
				fragment.appendChild(element);
			}
			// force and keepHistory are both true, so the write goes through even when the file is
			// out of sync with the file system.
			xmi.setContents(XMLHelper.serialize(doc), true, true, monitor.split(50));
		} catch (ParserConfigurationException | SAXException exc) {
			// Parser errors are wrapped in IOException. CoreException from reading or writing the
			// file passes through unchanged.
			throw new IOException(exc);
		}
		return true;
	}

	/**
	 * Each selected object is adapted to IJavaElement. A type is taken as is, and a compilation
	 * unit contributes its primary type. Anything else, such as a package or a unit without a
	 * primary type, is skipped. A selection that is not structured yields an empty list, so
	 * execute returns false.
	 */
	private List<IType> getPartClasses() {
		final List<IType> out = new ArrayList<>();
		if (selection instanceof IStructuredSelection) {
			for (final Object selected : ((IStructuredSelection) selection).toList()) {
				final IJavaElement element = Adapters.adapt(selected, IJavaElement.class);
				if (element instanceof IType) {
					out.add((IType) element);
				} else if (element instanceof ICompilationUnit && ((ICompilationUnit) element).findPrimaryType() != null) {
					out.add(((ICompilationUnit) element).findPrimaryType());
				}
			}
		}
		return out;
	}

	/**
	 * @return the symbolic name in the project's manifest, else the project name
	 */
	private String getBundleName(final IProject project) throws CoreException, IOException {
		final IFile manifest = project.getFile("META-INF/MANIFEST.MF"); //$NON-NLS-1$
		if (manifest.exists()) {
			try (InputStream input = manifest.getContents()) {
				final String name = new Manifest(input).getMainAttributes().getValue("Bundle-SymbolicName"); //$NON-NLS-1$
				if (name != null) {
					// Drops directives after the first semicolon: "my.bundle; singleton:=true"
					// becomes my.bundle.
					return name.split(";")[0].trim(); //$NON-NLS-1$
				}
			}
		}
		// Reached when the manifest is missing or has no Bundle-SymbolicName.
		return project.getName();
	}

	private static String createId() {
		// An underscore followed by the 32 hex digits of a random UUID with its dashes removed, so
		// each call gives a new id.
		return "_" + UUID.randomUUID().toString().replace("-", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
