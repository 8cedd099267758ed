package ch.ethz.id.sws.swc.core.util;

import ch.ethz.id.sws.swc.services.IMessages;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.rap.rwt.RWT;

/**
 * This class make central access on Messages possible.
 * 
 */
public abstract class AbstractMessages implements IMessages
{
	protected abstract ClassLoader getLoader();

	protected abstract String getBaseName();

	/**
	 * Returns a message which can be found in the symbol file for the current
	 * locale.
	 * 
	 * @param inKey
	 *            the key of the message
	 * @return the value for the given key
	 */
	@Override
	public final String getMessage(final String inKey)
	{
		try
		{
			return getBundle(getLocaleChecked()).getString(inKey);
		}
		catch (final MissingResourceException e)
		{
			// A missing key yields the key wrapped in exclamation marks, e.g. "!title!", instead
			// of failing the caller.
			return '!' + inKey + '!';
		}
	}

	/**
	 * Returns the locale of the current UI session; may be overridden by
	 * subclasses.
	 */
	protected Locale getLocaleChecked()
	{
		return RWT.getLocale();
	}

	/**
	 * Returns a formatted message which can be found in the symbol file for the
	 * current locale.
	 * 
	 * @param inKey
	 *            the key of the message
	 * @param inArgs
	 *            the args which get formatted into message
	 * @return the value for the given key
	 */
	@Override
	public final String getFormattedMessage(final String inKey,
			final Object... inArgs)
	{
		try
		{
			// Arguments are applied with String.format, so messages use %s style placeholders
			// rather than MessageFormat {0} ones. A format mismatch throws and is not caught here.
			return String.format(getBundle(getLocaleChecked()).getString(inKey),
					inArgs);
		}
		catch (final MissingResourceException e)
		{
			return '!' + inKey + '!';
		}
	}

	/**
	 * Gets the Bundle for the given locale.
	 * 
	 * @param inLocale
	 *            the locale which represents the language
	 * @return The Bundle
	 */
	private ResourceBundle getBundle(final Locale inLocale)
	{
		// The locale comes from the current UI session, so each call may resolve a different
		// bundle per user.
		return ResourceBundle.getBundle(getBaseName(),
				inLocale, getLoader());
	}
}
