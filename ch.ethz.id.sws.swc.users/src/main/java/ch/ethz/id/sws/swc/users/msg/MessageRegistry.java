/*
 * Gives the shared message registry the Messages type and subscribes its locale-change callback to
 * the NLS locale topic, so texts registered through it follow locale switches.
 */
package ch.ethz.id.sws.swc.users.msg;

import ch.ethz.id.sws.swc.core.services.SWCMessageRegistry;

import java.util.Locale;

import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Creatable;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;

@Creatable
public class MessageRegistry extends SWCMessageRegistry<Messages>{

	@Override
	@Optional
	@Inject
	protected void getNotified(@UIEventTopic(value="id/sws/swc/core/NLS/LOCALE_CHANGE") Locale locale) {
		super.getNotified(locale);
	}

	@Override
	protected Class<Messages> getType() {
		return Messages.class;
	}
}
