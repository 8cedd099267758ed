/*
 * Stand-in for org.eclipse.rap.e4.E4ApplicationConfig of RAP's e4 support (not on Maven Central):
 * the settings of one e4 application served by RAP.
 */
package org.eclipse.rap.e4;

public class E4ApplicationConfig {

	private final String xmiURI;
	private final String lifecycleURI;
	private final String presentationURI;
	private final String modelResourceHandlerURI;
	private final boolean persistState;
	private final boolean clearPersistedState;
	private final boolean defaultPush;

	public E4ApplicationConfig(String xmiURI, String lifecycleURI, String presentationURI,
			String modelResourceHandlerURI, boolean persistState, boolean clearPersistedState, boolean defaultPush) {
		this.xmiURI = xmiURI;
		this.lifecycleURI = lifecycleURI;
		this.presentationURI = presentationURI;
		this.modelResourceHandlerURI = modelResourceHandlerURI;
		this.persistState = persistState;
		this.clearPersistedState = clearPersistedState;
		this.defaultPush = defaultPush;
	}

	public String getXmiURI() {
		return xmiURI;
	}

	public String getLifecycleURI() {
		return lifecycleURI;
	}

	public String getPresentationURI() {
		return presentationURI;
	}

	public String getModelResourceHandlerURI() {
		return modelResourceHandlerURI;
	}

	public boolean isPersistState() {
		return persistState;
	}

	public boolean isClearPersistedState() {
		return clearPersistedState;
	}

	public boolean isDefaultPush() {
		return defaultPush;
	}
}
