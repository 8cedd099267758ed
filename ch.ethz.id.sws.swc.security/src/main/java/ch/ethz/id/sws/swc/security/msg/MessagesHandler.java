/*
 * Loads the Messages texts in the default language when the message factory service binds and
 * hands them to MessagesHelper.
 */
package ch.ethz.id.sws.swc.security.msg;

import ch.ethz.id.sws.swc.security.Constants;

import org.eclipse.e4.core.services.nls.IMessageFactoryService;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component
public class MessagesHandler {

	@Reference
	public void setMessageFactoryService(IMessageFactoryService service) {
		MessagesHelper.INSTANCE.setMessages(service.getMessageInstance(Constants.DFT_LANGUAGE, Messages.class, null));
	}

	/**
	 * Unbinding leaves the Messages already loaded in place.
	 */
	public void unsetMessageFactoryService(IMessageFactoryService service) {
		// do nothing
	}

}
