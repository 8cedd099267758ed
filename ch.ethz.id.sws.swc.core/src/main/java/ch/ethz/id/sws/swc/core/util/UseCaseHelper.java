/*
 * Builds slash-separated identifiers prefixed with an OSGi bundle's symbolic name, and fetches or
 * lazily creates injected objects in an Eclipse 4 context.
 */
package ch.ethz.id.sws.swc.core.util;

import ch.ethz.id.sws.swc.services.IMenuSet;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public final class UseCaseHelper {
	
	public static final IMenuSet[] EMPTY_CONTEXT_MENU_SET = new IMenuSet[0];
	
	private UseCaseHelper() {
		// hide constructor
	}
	
	/**
	 * E.g. bundle "a.b" and name "Ctrl" give "a.b/Ctrl".
	 */
	public static String createFullyQualifiedControllerName(Bundle inBundle, String inControllerName)
	{
		return String.format("%s/%s", inBundle.getSymbolicName(), inControllerName); //$NON-NLS-1$
	}
	
	/**
	 * Same format, but the bundle is the one that loaded inClass.
	 */
	public static String createFullyQualifiedID(String inID, Class<?> inClass) {
		return String.format("%s/%s", FrameworkUtil.getBundle(inClass).getSymbolicName(), inID); //$NON-NLS-1$
	}
	
	
	/**
	 * A missing instance is made by injection from the given context, then stored in the
	 * application's context. Later lookups from contexts whose parent chain reaches the
	 * application context get the same object. The given context must supply an MApplication.
	 */
	public static <T> T getCreatable(Class<T> clazz, IEclipseContext context) {
		T instance = context.get(clazz);
    	if(instance == null) {
    		instance = ContextInjectionFactory.make(clazz, context);
    		MApplication app = context.get(MApplication.class);
    		app.getContext().set(clazz, instance);
    	}
		return instance;
	}

}
