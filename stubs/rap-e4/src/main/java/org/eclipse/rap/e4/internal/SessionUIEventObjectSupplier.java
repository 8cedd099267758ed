/*
 * Stand-in for the session-aware @UIEventTopic delivery of RAP's e4 support (not on Maven Central):
 * the served supplier keeps the UISynchronize of the first session that asked for it, so the events
 * of every later session are lost. This one, ranked above it, delivers an event to an injected
 * object in the session (display) in which the object was injected.
 */
package org.eclipse.rap.e4.internal;

import org.eclipse.e4.core.di.internal.extensions.EventObjectSupplier;
import org.eclipse.e4.core.di.suppliers.ExtendedObjectSupplier;
import org.eclipse.e4.core.di.suppliers.IObjectDescriptor;
import org.eclipse.e4.core.di.suppliers.IRequestor;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.swt.widgets.Display;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventHandler;

@SuppressWarnings("restriction")
@Component(service = { ExtendedObjectSupplier.class, EventHandler.class }, property = {
		"dependency.injection.annotation=org.eclipse.e4.ui.di.UIEventTopic",
		"event.topics=org/eclipse/e4/core/contexts/IEclipseContext/DISPOSE", "service.ranking:Integer=100" })
public class SessionUIEventObjectSupplier extends EventObjectSupplier {

	@Override
	@Reference
	public void setEventAdmin(EventAdmin eventAdmin) {
		super.setEventAdmin(eventAdmin);
	}

	@Override
	protected String getTopic(IObjectDescriptor descriptor) {
		UIEventTopic qualifier = descriptor == null ? null : descriptor.getQualifier(UIEventTopic.class);
		return qualifier == null ? null : qualifier.value();
	}

	/**
	 * An event handed on in the UI thread of the object's session is delivered at once, one from a
	 * thread that is no UI thread is queued on that session's display; one from the UI thread of
	 * another session belongs to that session.
	 */
	@Override
	protected EventHandler makeHandler(String topic, IRequestor requestor) {
		Display display = Display.getCurrent();
		return event -> {
			if (!requestor.isValid()) {
				unsubscribe(requestor);
			} else if (Display.getCurrent() == display) {
				deliver(topic, event, requestor);
			} else if (Display.getCurrent() == null && !display.isDisposed()) {
				display.asyncExec(() -> deliver(topic, event, requestor));
			}
		};
	}

	private void deliver(String topic, Event event, IRequestor requestor) {
		if (requestor.isValid()) {
			addCurrentEvent(topic, event);
			requestor.resolveArguments(false);
			removeCurrentEvent(topic);
			requestor.execute();
		}
	}
}
