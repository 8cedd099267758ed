/*
 * Injectable message registry for this bundle, bound to the Messages class and refreshed on
 * locale-change events. Part code calls register with a widget setter and a Messages field
 * selector, or getMessages to read texts directly.
 */
package ch.ethz.id.sws.swc.uiadmin;

import ch.ethz.id.sws.swc.core.services.SWCMessageRegistry;

import java.util.Locale;

import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Creatable;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;

/**
 * Message registry of the web admin bundle.
 *
 */
@Creatable
public class MessageRegistry extends SWCMessageRegistry<Messages> {
	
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
