/*
 * Ties the generic message registry to the core bundle's Messages holder and passes each locale
 * change posted on the UI event topic to the superclass.
 */
package ch.ethz.id.sws.swc.core.internal.msg;

import ch.ethz.id.sws.swc.core.services.SWCMessageRegistry;

import java.util.Locale;

import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Creatable;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;

/**
 * Message registry of the core bundle.
 */
@Creatable
public class MessageRegistry extends SWCMessageRegistry<Messages> {

	@Override
	@Optional
	@Inject
	public void getNotified(@UIEventTopic(SWCMessageRegistry.LOCALE_CHANGE) Locale locale) {
		super.getNotified(locale);
	}

	@Override
	protected Class<Messages> getType() {
		return Messages.class;
	}
}
