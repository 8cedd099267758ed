package ch.ethz.id.sws.swc.core.internal.msg;

import java.util.Locale;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.core.services.nls.ILocaleChangeService;
import org.eclipse.rap.rwt.RWT;
import org.osgi.service.component.annotations.Component;

/**
 * Helper to facilitate {@link Locale} changes for Eclipse applications.
 */
@Component(service = SWCLocaleChangeService.class)
public class SWCLocaleChangeService {

    /**
     * Defines the session key to store the {@link Locale} into the session.
     */
    public static final String KEY_LOCALE = "id.sws.swc.core.locale";

    /**
     * Just change the system's locale to the one provided.
     * 
     * @param newLocale the locale to set
     * @param context   the context of the event
     */
    public void changeLocale(final Locale newLocale, final IEclipseContext context) {
        // store into session
        RWT.getUISession().setAttribute(KEY_LOCALE, newLocale);
        // The session attribute above is kept next to the RWT locale, so both must be set together
        // for the session to stay consistent.
        RWT.setLocale(newLocale);
        // inform e4
        final ILocaleChangeService changeService = context.get(ILocaleChangeService.class);
        // Both services are read from the given context and used without a null check, so the
        // context must provide them.
        changeService.changeApplicationLocale(newLocale);
        // inform other services
        final IEventBroker broker = context.get(IEventBroker.class);
        // Posted asynchronously on this topic; SWCMenuManagerRenderer.getNotified listens on the
        // same topic string, so both must change together.
        broker.post("id/sws/swc/core/NLS/LOCALE_CHANGE", newLocale);
    }

}
