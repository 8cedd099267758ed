package ch.ethz.id.sws.swc.people.ldap.scr;

import ch.ethz.id.sws.swc.people.ldap.dialog.PeopleLookupHelper;

import org.eclipse.e4.core.contexts.ContextFunction;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IContextFunction;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.osgi.service.component.annotations.Component;

/**
 * The component property binds this function to the IPeopleLookup key, so the e4 context calls
 * compute when that interface is first looked up and nothing is stored yet.
 */
@SuppressWarnings("restriction")
@Component(name = "PeopleLookupContextFunction", service = IContextFunction.class, property= {IContextFunction.SERVICE_CONTEXT_KEY + "=" + "ch.ethz.id.sws.swc.services.IPeopleLookup"})
public class PeopleLookupContextFunction extends ContextFunction {

	/**
	 * Creates an IPeopleLookup for the requesting context. The generated {@link PeopleLookupHelper}
	 * is created inside the e4 Context hierarchy and is available for dependency injection.
	 * 
	 */
	@Override
	public Object compute(IEclipseContext context, String contextKey) {
		// Built via injection in the requesting context, so its fields are injected from there; the
		// e4 context keeps it for that context's life, so it never outlives its shell and injections.
		return ContextInjectionFactory.make(PeopleLookupHelper.class, context);
	}
}
