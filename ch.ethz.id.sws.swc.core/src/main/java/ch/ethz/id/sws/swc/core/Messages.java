package ch.ethz.id.sws.swc.core;

import ch.ethz.id.sws.swc.core.util.AbstractMessages;

/**
 * Instantiates the global messages of type {@link Messages}, try to get a
 * value by using #getMessage(key).
 * 
 */
public class Messages extends AbstractMessages
{
	private final static String BASE_NAME = "messages";

	@Override
	protected ClassLoader getLoader()
	{
		// The subclass's class loader is used, so the bundle is looked up from wherever this class
		// was loaded.
		return getClass().getClassLoader();
	}

	@Override
	protected String getBaseName()
	{
		return BASE_NAME;
	}
}
