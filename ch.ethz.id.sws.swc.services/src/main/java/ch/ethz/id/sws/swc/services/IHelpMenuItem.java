package ch.ethz.id.sws.swc.services;

import java.util.Locale;

/**
 * An entry of the Help menu: its label and the handler class that runs when it is chosen.
 */
public interface IHelpMenuItem {

	/** Order of this item in the Help menu. */
	int position();

	/** The handler class (with an {@code @Execute} method) run by this item. */
	Class<?> getExecutor();

	/** The label of this item in the given locale. */
	String getLabel(Locale locale);

	/** A class in the package that holds the {@code messages*.properties} of the label. */
	Class<?> getMessages();

	/** The key of the label in those messages. */
	String getLabelKey();
}
