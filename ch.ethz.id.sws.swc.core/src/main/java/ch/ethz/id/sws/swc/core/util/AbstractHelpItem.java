package ch.ethz.id.sws.swc.core.util;

import ch.ethz.id.sws.swc.services.IHelpMenuItem;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Extend this class to provide a new help item. Once extended override the
 * getMessages method and getLabelKey.
 * 
 *
 */
public abstract class AbstractHelpItem implements IHelpMenuItem {

    /**
     * Loads the "messages" bundle from the package of getMessages() with that class's loader; a
     * missing key throws MissingResourceException.
     */
    @Override
    public final String getLabel(Locale locale) {
        final Class<?> msgClass = getMessages();
        final ResourceBundle msg = ResourceBundle.getBundle(msgClass.getPackageName() + ".messages",
                locale, msgClass.getClassLoader());
        return msg.getString(getLabelKey());
    }
}
