/*
 * Adds a read-only drop-down to the tool bar that lists the German and English language codes and
 * preselects the entry equal to the configured locale. Choosing an entry hands that locale,
 * together with the same context, to the locale change service.
 */
package ch.ethz.id.sws.swc.core.internal.toolbar;

import ch.ethz.id.sws.swc.core.Constants;
import ch.ethz.id.sws.swc.core.internal.msg.SWCLocaleChangeService;
import ch.ethz.id.sws.swc.core.internal.services.SWCConfigHandler;
import ch.ethz.id.sws.swc.services.IToolItem;

import java.util.Locale;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.osgi.service.component.annotations.Component;

@Component(service = IToolItem.class)
public class LanguageSwitchToolItem implements IToolItem {

    /**
     * The order here is the order of the combo entries, so a selection index maps straight back to
     * a locale.
     */
    private static final Locale[] LANGUAGES = new Locale[] { Locale.GERMAN, Locale.ENGLISH };

    @Override
    public void createItem(Composite toolBar, IEclipseContext context) {
        SWCConfigHandler swcConfig = context.get(SWCConfigHandler.class);
        Locale dftLocale = swcConfig.getLocale();
        final SWCLocaleChangeService localeService = context.get(SWCLocaleChangeService.class);

        final Combo languageSwitch = new Combo(toolBar, SWT.READ_ONLY);
        languageSwitch.setLayoutData(GridDataFactory.fillDefaults().hint(SWT.DEFAULT, Constants.TOOL_ITEM_HEIGHT).create());
        for (int i = 0; i < LANGUAGES.length; i++) {
            languageSwitch.add(LANGUAGES[i].getLanguage());
            // Locale.equals also compares country and variant, so a configured locale such as
            // German with a country set matches neither entry and leaves nothing selected.
            if (LANGUAGES[i].equals(dftLocale)) {
                languageSwitch.select(i);
            }
        }

        languageSwitch.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent evt) {
                // The combo is read-only and filled only from LANGUAGES, so the index of a
                // selected entry is always within the array.
                localeService.changeLocale(LANGUAGES[languageSwitch.getSelectionIndex()], context);
            }

        });
    }

    @Override
    public int position() {
        // Ordering value compared with other tool items, e.g. 10 for the user name item.
        return 20;
    }

}
