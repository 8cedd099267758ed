/*
 * Binds the shared message registry base to the Messages bean, so the people lookup dialog and its
 * handler get localized texts through getMessages.
 */
package ch.ethz.id.sws.swc.people.ldap;

import ch.ethz.id.sws.swc.core.services.SWCMessageRegistry;

import java.util.Locale;

import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Creatable;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;

/**
 * Simple registry for NLS messages
 * 
 */
@Creatable
public class MessageRegistry extends SWCMessageRegistry<Messages> {

	/**
	 * Optional injection: runs only when a locale-change event arrives on this topic, then lets
	 * the base class handle it.
	 */
	@Override
	@Optional
	@Inject
	public void getNotified(@UIEventTopic("id/sws/swc/core/NLS/LOCALE_CHANGE") Locale locale) {
		super.getNotified(locale);
	}

	@Override
	protected Class<Messages> getType() {
		return Messages.class;
	}
}
