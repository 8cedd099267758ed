/*
 * Base for typed message registries in a RAP session. After injection it loads the messages of
 * type M for the current locale, and subclasses call getNotified to reload them for another
 * locale. The locale comes from the UI session attribute when that is set, otherwise from the
 * configured default.
 */
package ch.ethz.id.sws.swc.core.services;

import ch.ethz.id.sws.swc.core.internal.services.SWCConfigHandler;

import java.util.Locale;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.services.nls.BaseMessageRegistry;
import org.eclipse.e4.core.services.nls.IMessageFactoryService;
import org.eclipse.rap.rwt.RWT;

public abstract class SWCMessageRegistry<M> extends BaseMessageRegistry<M> {

    public static final String LOCALE_CHANGE = "id/sws/swc/core/NLS/LOCALE_CHANGE";

    @Inject
    private IMessageFactoryService messageService;
    @Inject
    private SWCConfigHandler configHandler;

    private Locale initialLocale;

    @PostConstruct
    private void initialize(){
        this.initialLocale = getLocale();
        updateMessages(messageService.getMessageInstance(initialLocale, getType(), null));
    }

    protected void getNotified(Locale locale) {
        updateMessages(messageService.getMessageInstance(locale, getType(), null));
    }

    public M getMessages() {
        // Looks the instance up afresh on each call and leaves the registry's stored messages
        // unchanged.
        return messageService.getMessageInstance(getLocale(), getType(), null);
    }

    private Locale getLocale() {
        Locale out = (Locale) RWT.getUISession().getAttribute("id.sws.swc.core.locale");
        return out == null ? configHandler.getLocale() : out;
    }

    public Locale getInitialLocale() {
        return initialLocale;
    }

    protected abstract Class<M> getType();
}
